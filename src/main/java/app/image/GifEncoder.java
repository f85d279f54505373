package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated, endlessly looping GIF89a frame by frame: {@link #start}, then
 * {@link #addFrame} for each frame, then {@link #finish}. Each frame gets its own 256-colour
 * table built from the frame's most used colours (sampled every {@link #setQuality quality}
 * pixels); pixels with alpha below 128 become transparent. Frames of another size than the
 * first are scaled to it.
 */
public class GifEncoder {
    private static final int TRANSPARENT_INDEX = 255;
    private int width = -1;
    private int height = -1;
    private int delayCs;
    private int quality = 10;
    private boolean headerWritten;

    /** Time each frame is shown, in milliseconds (kept in hundredths of a second). */
    public void setDelay(int ms) {
        delayCs = Math.max(1, Math.round(ms / 10f));
    }

    /** Sampling step for the colour table: 1 reads every pixel, 10 every tenth. */
    public void setQuality(int quality) {
        this.quality = Math.max(1, quality);
    }

    /** Begins a GIF of the given size; -1 takes the size of the first frame. */
    public void start(OutputStream out, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        headerWritten = false;
    }

    public void addFrame(OutputStream out, Bitmap frame) throws IOException {
        if (frame == null) {
            return;
        }
        if (!headerWritten) {
            if (width <= 0 || height <= 0) {
                width = frame.getWidth();
                height = frame.getHeight();
            }
            writeHeader(out);
            headerWritten = true;
        }
        int[] pixels = readPixels(frame);
        int[] palette = buildPalette(pixels);
        byte[] indexed = mapPixels(pixels, palette);

        // Graphic control extension: restore to background, delay, transparent index.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write((2 << 2) | 1);
        writeShort(out, delayCs);
        out.write(TRANSPARENT_INDEX);
        out.write(0);

        // Image descriptor with a local colour table of 256 entries.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x80 | 7);
        for (int i = 0; i < 256; i++) {
            out.write((palette[i] >> 16) & 0xFF);
            out.write((palette[i] >> 8) & 0xFF);
            out.write(palette[i] & 0xFF);
        }
        new LzwWriter(out).write(indexed);
    }

    public void finish(OutputStream out) throws IOException {
        out.write(0x3B);
        out.flush();
    }

    private void writeHeader(OutputStream out) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);   // no global colour table
        out.write(0);   // background colour index
        out.write(0);   // pixel aspect ratio
        // Netscape extension: loop forever.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(3);
        out.write(1);
        writeShort(out, 0);
        out.write(0);
    }

    private int[] readPixels(Bitmap frame) {
        Bitmap source = frame;
        if (frame.getWidth() != width || frame.getHeight() != height) {
            source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(source).drawBitmap(frame, null, new Rect(0, 0, width, height),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /** The 255 most frequent colours (at 5 bits a channel) plus the transparent entry. */
    private int[] buildPalette(int[] pixels) {
        int[] counts = new int[1 << 15];
        for (int i = 0; i < pixels.length; i += quality) {
            int p = pixels[i];
            if ((p >>> 24) >= 128) {
                counts[key(p)]++;
            }
        }
        int[] palette = new int[256];
        int n = 0;
        // Pick the most frequent buckets one by one; 255 passes over 32768 counters is cheap.
        boolean[] taken = new boolean[counts.length];
        while (n < TRANSPARENT_INDEX) {
            int best = -1;
            for (int k = 0; k < counts.length; k++) {
                if (!taken[k] && counts[k] > 0 && (best < 0 || counts[k] > counts[best])) {
                    best = k;
                }
            }
            if (best < 0) {
                break;
            }
            taken[best] = true;
            palette[n++] = ((best >> 10) & 31) << 19 | ((best >> 5) & 31) << 11 | (best & 31) << 3;
        }
        // Fill the rest with a coarse colour cube so unsampled colours still map closely.
        for (int i = n; i < TRANSPARENT_INDEX; i++) {
            int c = i - n;
            palette[i] = ((c / 36) % 6) * 51 << 16 | ((c / 6) % 6) * 51 << 8 | (c % 6) * 51;
        }
        palette[TRANSPARENT_INDEX] = 0;
        return palette;
    }

    private static int key(int p) {
        return ((p >> 19) & 31) << 10 | ((p >> 11) & 31) << 5 | ((p >> 3) & 31);
    }

    private byte[] mapPixels(int[] pixels, int[] palette) {
        byte[] out = new byte[pixels.length];
        short[] cache = new short[1 << 15];
        java.util.Arrays.fill(cache, (short) -1);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if ((p >>> 24) < 128) {
                out[i] = (byte) TRANSPARENT_INDEX;
                continue;
            }
            int k = key(p);
            if (cache[k] < 0) {
                cache[k] = (short) nearest(palette, p);
            }
            out[i] = (byte) cache[k];
        }
        return out;
    }

    private static int nearest(int[] palette, int p) {
        int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < TRANSPARENT_INDEX; i++) {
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

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /** GIF variable-length LZW for 8-bit pixels, written in sub-blocks of up to 255 bytes. */
    private static final class LzwWriter {
        private static final int MIN_CODE_SIZE = 8;
        private static final int MAX_CODES = 4096;
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int bitBuffer;
        private int bitCount;

        LzwWriter(OutputStream out) {
            this.out = out;
        }

        private int codeSize;
        private int next;
        private boolean clearing;

        void write(byte[] pixels) throws IOException {
            out.write(MIN_CODE_SIZE);
            int clear = 1 << MIN_CODE_SIZE;
            int end = clear + 1;
            java.util.HashMap<Integer, Integer> table = new java.util.HashMap<>();
            next = end + 1;
            codeSize = MIN_CODE_SIZE + 1;
            output(clear);
            if (pixels.length > 0) {
                int prefix = pixels[0] & 0xFF;
                for (int i = 1; i < pixels.length; i++) {
                    int c = pixels[i] & 0xFF;
                    int key = (prefix << 8) | c;
                    Integer code = table.get(key);
                    if (code != null) {
                        prefix = code;
                        continue;
                    }
                    output(prefix);
                    if (next < MAX_CODES) {
                        table.put(key, next++);
                    } else {
                        // Table full: start over with a clear code.
                        table.clear();
                        next = end + 1;
                        clearing = true;
                        output(clear);
                    }
                    prefix = c;
                }
                output(prefix);
            }
            output(end);
            if (bitCount > 0) {
                addByte(bitBuffer & 0xFF);
            }
            flushBlock();
            out.write(0);
        }

        /** Writes a code, then widens the codes once the table outgrows them (as decoders do). */
        private void output(int code) throws IOException {
            writeCode(code, codeSize);
            if (clearing) {
                clearing = false;
                codeSize = MIN_CODE_SIZE + 1;
            } else if (codeSize < 12 && next > (1 << codeSize) - 1) {
                codeSize++;
            }
        }

        private void writeCode(int code, int size) throws IOException {
            bitBuffer |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                addByte(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void addByte(int b) throws IOException {
            block[blockLength++] = (byte) b;
            if (blockLength == 255) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }
}
