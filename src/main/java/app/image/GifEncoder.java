package app.image;

import android.graphics.Bitmap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an animated GIF (GIF89a, looping forever) one frame at a time to the stream the caller
 * passes to every call: start, then addFrame for each frame, then finish, which writes the
 * trailer and closes the stream.
 * <p>
 * Each frame gets its own palette of up to 255 colours (median cut), plus one transparent entry
 * for pixels whose alpha is below 128; semi-transparent pixels become opaque. The canvas size is
 * the one given to start, or the first frame's size when start gets -1. A frame of another size
 * is centred on the canvas and cropped where it is larger.
 * <p>
 * The methods do not throw: an I/O failure is recorded and the method returns false.
 */
public class GifEncoder {

    private static final int TRANSPARENT_INDEX = 255;
    private static final int MAX_COLORS = 255;

    private int width = -1;
    private int height = -1;
    private int delay = 10;
    private int quality = 10;
    private boolean started;
    private boolean headerWritten;

    /**
     * Pixel sampling step used to build each palette: 1 looks at every pixel (best colours,
     * slowest), larger values look at fewer. Values below 1 count as 1.
     */
    public void setQuality(int quality) {
        this.quality = Math.max(1, quality);
    }

    /**
     * Time each following frame stays on screen, in hundredths of a second (GIF's own unit):
     * 10 is 0.1 s.
     */
    public void setDelay(int hundredths) {
        this.delay = Math.max(0, hundredths);
    }

    /**
     * Begins a GIF on the stream. A width or height below 1 means "take it from the first frame".
     */
    public boolean start(OutputStream out, int width, int height) {
        if (out == null) {
            return false;
        }
        this.width = width;
        this.height = height;
        this.started = true;
        this.headerWritten = false;
        if (width > 0 && height > 0) {
            try {
                writeHeader(out);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the bitmap as the next frame. The bitmap is read, not changed or recycled.
     */
    public boolean addFrame(OutputStream out, Bitmap frame) {
        if (!started || out == null || frame == null || frame.isRecycled()) {
            return false;
        }
        try {
            if (!headerWritten) {
                if (width < 1 || height < 1) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                }
                writeHeader(out);
            }
            int[] argb = framePixels(frame);
            writeFrame(out, argb);
            return true;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Writes the trailer, then flushes and closes the stream. A GIF without frames gets a 1x1
     * canvas.
     */
    public boolean finish(OutputStream out) {
        if (!started || out == null) {
            return false;
        }
        started = false;
        try {
            if (!headerWritten) {
                if (width < 1 || height < 1) {
                    width = 1;
                    height = 1;
                }
                writeHeader(out);
            }
            out.write(0x3B);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            ImageUtils.closeQuietly(out);
            return false;
        }
    }

    // ---- file structure ----

    private void writeHeader(OutputStream out) throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        // Logical screen descriptor: no global colour table, each frame has its own.
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        out.write(0);
        out.write(0);
        // NETSCAPE2.0 application extension: loop forever.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write(new byte[]{'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0'});
        out.write(3);
        out.write(1);
        writeShort(out, 0);
        out.write(0);
        headerWritten = true;
    }

    private void writeFrame(OutputStream out, int[] argb) throws IOException {
        int[] palette = buildPalette(argb);
        byte[] indices = mapPixels(argb, palette);
        boolean hasTransparency = false;
        for (int p : argb) {
            if ((p >>> 24) < 128) {
                hasTransparency = true;
                break;
            }
        }

        // Graphic control extension. With transparency the frame area is cleared to the
        // background before the next frame (disposal 2), so old pixels do not show through.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        int disposal = hasTransparency ? 2 : 1;
        out.write((disposal << 2) | (hasTransparency ? 1 : 0));
        writeShort(out, delay);
        out.write(TRANSPARENT_INDEX);
        out.write(0);

        // Image descriptor with a 256-entry local colour table.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x80 | 7);
        for (int i = 0; i < 256; i++) {
            int c = i < palette.length ? palette[i] : 0;
            out.write((c >> 16) & 0xFF);
            out.write((c >> 8) & 0xFF);
            out.write(c & 0xFF);
        }

        out.write(8);
        writeSubBlocks(out, lzw(indices));
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static void writeSubBlocks(OutputStream out, byte[] data) throws IOException {
        int pos = 0;
        while (pos < data.length) {
            int n = Math.min(255, data.length - pos);
            out.write(n);
            out.write(data, pos, n);
            pos += n;
        }
    }

    /**
     * The frame's pixels on a canvas of width x height: centred, cropped where larger, and
     * transparent where smaller.
     */
    private int[] framePixels(Bitmap frame) {
        int fw = frame.getWidth();
        int fh = frame.getHeight();
        int[] canvas = new int[width * height];
        int[] row = new int[fw];
        int dx = (width - fw) / 2;
        int dy = (height - fh) / 2;
        for (int y = 0; y < fh; y++) {
            int cy = y + dy;
            if (cy < 0 || cy >= height) {
                continue;
            }
            frame.getPixels(row, 0, fw, 0, y, fw, 1);
            for (int x = 0; x < fw; x++) {
                int cx = x + dx;
                if (cx >= 0 && cx < width) {
                    canvas[cy * width + cx] = row[x];
                }
            }
        }
        return canvas;
    }

    // ---- colour quantisation (median cut on 5-bit-per-channel colours) ----

    private static int key15(int c) {
        return ((c >> 9) & 0x7C00) | ((c >> 6) & 0x03E0) | ((c >> 3) & 0x001F);
    }

    private static int expand5(int v) {
        return (v << 3) | (v >> 2);
    }

    private int[] buildPalette(int[] argb) {
        int[] counts = new int[32768];
        for (int i = 0; i < argb.length; i += quality) {
            int c = argb[i];
            if ((c >>> 24) >= 128) {
                counts[key15(c)]++;
            }
        }
        List<Integer> colors = new ArrayList<>();
        for (int k = 0; k < counts.length; k++) {
            if (counts[k] > 0) {
                colors.add(k);
            }
        }
        if (colors.isEmpty()) {
            return new int[]{0};
        }
        List<List<Integer>> boxes = new ArrayList<>();
        boxes.add(colors);
        while (boxes.size() < MAX_COLORS) {
            // Split the box that has the most pixels among those with more than one colour.
            int best = -1;
            long bestPop = 0;
            for (int b = 0; b < boxes.size(); b++) {
                List<Integer> box = boxes.get(b);
                if (box.size() < 2) {
                    continue;
                }
                long pop = 0;
                for (int k : box) {
                    pop += counts[k];
                }
                if (pop > bestPop) {
                    bestPop = pop;
                    best = b;
                }
            }
            if (best < 0) {
                break;
            }
            List<Integer> box = boxes.remove(best);
            final int shift = longestAxisShift(box);
            box.sort((a, b) -> Integer.compare((a >> shift) & 0x1F, (b >> shift) & 0x1F));
            long half = bestPop / 2;
            long acc = 0;
            int cut = 1;
            for (int i = 0; i < box.size() - 1; i++) {
                acc += counts[box.get(i)];
                cut = i + 1;
                if (acc >= half) {
                    break;
                }
            }
            boxes.add(new ArrayList<>(box.subList(0, cut)));
            boxes.add(new ArrayList<>(box.subList(cut, box.size())));
        }
        int[] palette = new int[boxes.size()];
        for (int b = 0; b < boxes.size(); b++) {
            long r = 0, g = 0, bl = 0, n = 0;
            for (int k : boxes.get(b)) {
                int w = counts[k];
                r += (long) expand5((k >> 10) & 0x1F) * w;
                g += (long) expand5((k >> 5) & 0x1F) * w;
                bl += (long) expand5(k & 0x1F) * w;
                n += w;
            }
            palette[b] = (int) ((r / n) << 16 | (g / n) << 8 | (bl / n));
        }
        return palette;
    }

    /** The bit shift (10 red, 5 green, 0 blue) of the channel with the widest range in the box. */
    private static int longestAxisShift(List<Integer> box) {
        int[] min = {31, 31, 31};
        int[] max = {0, 0, 0};
        int[] shifts = {10, 5, 0};
        for (int k : box) {
            for (int a = 0; a < 3; a++) {
                int v = (k >> shifts[a]) & 0x1F;
                min[a] = Math.min(min[a], v);
                max[a] = Math.max(max[a], v);
            }
        }
        int axis = 0;
        for (int a = 1; a < 3; a++) {
            if (max[a] - min[a] > max[axis] - min[axis]) {
                axis = a;
            }
        }
        return shifts[axis];
    }

    private static byte[] mapPixels(int[] argb, int[] palette) {
        int[] lookup = new int[32768];
        java.util.Arrays.fill(lookup, -1);
        byte[] out = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            if ((c >>> 24) < 128) {
                out[i] = (byte) TRANSPARENT_INDEX;
                continue;
            }
            int k = key15(c);
            int idx = lookup[k];
            if (idx < 0) {
                idx = nearest(palette, expand5((k >> 10) & 0x1F), expand5((k >> 5) & 0x1F), expand5(k & 0x1F));
                lookup[k] = idx;
            }
            out[i] = (byte) idx;
        }
        return out;
    }

    private static int nearest(int[] palette, int r, int g, int b) {
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = ((palette[i] >> 16) & 0xFF) - r;
            int dg = ((palette[i] >> 8) & 0xFF) - g;
            int db = (palette[i] & 0xFF) - b;
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    // ---- LZW compression (GIF variant, 8-bit minimum code size, codes up to 12 bits) ----

    private static final int CLEAR = 256;
    private static final int END = 257;

    /**
     * Compresses the colour indices. Code widths follow what a GIF decoder expects: the width
     * grows when the decoder's table reaches the next power of two, and a clear code resets the
     * table once it holds 4096 entries.
     */
    private static byte[] lzw(byte[] indices) {
        BitWriter bits = new BitWriter();
        // table[(prefix << 8) | index] holds code + 1, 0 when absent; used lists the filled
        // slots so a clear resets only those.
        int[] table = new int[4096 << 8];
        int[] used = new int[4096];
        int usedCount = 0;
        int encNext = 258;
        // Mirror of the decoder's table size and code width.
        int[] dec = {258, 9, 1}; // next code, width, first-after-clear flag

        emit(bits, dec, CLEAR, true);
        if (indices.length == 0) {
            emit(bits, dec, END, false);
            return bits.toByteArray();
        }
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            int key = (prefix << 8) | k;
            int code = table[key];
            if (code != 0) {
                prefix = code - 1;
                continue;
            }
            emit(bits, dec, prefix, false);
            if (encNext < 4096) {
                table[key] = ++encNext;
                used[usedCount++] = key;
            } else {
                emit(bits, dec, CLEAR, true);
                for (int u = 0; u < usedCount; u++) {
                    table[used[u]] = 0;
                }
                usedCount = 0;
                encNext = 258;
            }
            prefix = k;
        }
        emit(bits, dec, prefix, false);
        emit(bits, dec, END, false);
        return bits.toByteArray();
    }

    private static void emit(BitWriter bits, int[] dec, int code, boolean clear) {
        bits.write(code, dec[1]);
        if (clear) {
            dec[0] = 258;
            dec[1] = 9;
            dec[2] = 1;
            return;
        }
        if (code == END) {
            return;
        }
        if (dec[2] == 1) {
            dec[2] = 0;
            return;
        }
        if (dec[0] < 4096) {
            dec[0]++;
            if (dec[0] == (1 << dec[1]) && dec[1] < 12) {
                dec[1]++;
            }
        }
    }

    /** Packs codes least-significant bit first, as GIF does. */
    private static final class BitWriter {
        private byte[] buf = new byte[4096];
        private int len;
        private int acc;
        private int accBits;

        void write(int code, int width) {
            acc |= code << accBits;
            accBits += width;
            while (accBits >= 8) {
                put(acc & 0xFF);
                acc >>>= 8;
                accBits -= 8;
            }
        }

        private void put(int b) {
            if (len == buf.length) {
                buf = java.util.Arrays.copyOf(buf, buf.length * 2);
            }
            buf[len++] = (byte) b;
        }

        byte[] toByteArray() {
            if (accBits > 0) {
                put(acc & 0xFF);
                acc = 0;
                accBits = 0;
            }
            return java.util.Arrays.copyOf(buf, len);
        }
    }
}
