/*
 * Parses a GIF held fully in memory and renders its frames into a reusable Android bitmap.
 * readStream or readBytes runs the whole parse up front: readHeader checks the signature and
 * logical screen and allocates screen-sized buffers, then readContents walks the blocks. For each
 * image it stores a FrameInfo with the descriptor and the offset of its compressed data, decoding
 * once only to move past that data. Rendering is lazy: advance() selects a frame, getNextFrame
 * picks its color table, and renderFrame decodes the data again from the saved offset and
 * composites it according to the previous frame's disposal method. All reads share one ByteBuffer
 * position and one sticky status field.
 */
package app.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Decodes a GIF file into one or more frames.
 */
public class GifDecoder {

    /**
     * File read status: No errors.
     */
    public static final int STATUS_OK = 0;

    /**
     * File read status: Error decoding file (may be partially decoded)
     */
    public static final int STATUS_FORMAT_ERROR = 1;

    /**
     * File read status: Unable to open source.
     */
    public static final int STATUS_OPEN_ERROR = 2;

    // max decoder pixel stack size
    protected static final int MAX_STACK_SIZE = 4096;

    // current frame
    protected Bitmap currentBitmap;

    /**
     * Holds one data sub-block; its length comes from a single unsigned byte, so at most 255 bytes
     * are stored.
     */
    protected byte[] blockBuffer = new byte[256]; // current data block
    /**
     * Length byte last read by readBlock; skipBlocks and readLoopExtension stop when it is zero.
     */
    protected int blockSize = 0; // block size

    protected int bgColorIndex; // background color index
    /**
     * ARGB color at bgColorIndex in the global table, used to clear areas under disposal method 2;
     * getNextFrame sets it to 0 when a local table's transparent index equals the background
     * index.
     */
    protected int bgPixel; // background color

    // global color table used
    protected int[] globalColorTable; // RGB palette

    // local color table
    protected boolean hasLocalColorTable; // true if local color table exists
    /**
     * Computed for every image descriptor but only used when hasLocalColorTable is set.
     */
    protected int localColorTableSize; // size of local color table

    // image size
    protected int frameWidth;
    protected int frameHeight;

    protected boolean hasGlobalColorTable; // global color table used
    /**
     * Entry count from the packed byte, 2 << (packed & 7), so it ranges from 2 to 256.
     */
    protected int globalColorTableSize; // size of global color table

    /**
     * Index buffer sized to the screen in readLogicalScreen and grown by renderFrame when a frame
     * needs more.
     */
    protected byte[] rawPixels; // current pixel data
    protected int pixelAspect; // pixel aspect ratio
    /**
     * Sticky: once a read fails it stays non-OK, and the parse loops stop on hasError().
     */
    protected int status;
    /**
     * Copy of the screen as it was before the most recent render, restored by disposal method 3.
     */
    protected Bitmap lastBitmap; // previous frame
    /**
     * Working ARGB array for the whole screen; it is never cleared between renders, so it carries
     * over the last composite.
     */
    protected int[] framePixels;

    /**
     * Staging array through which currentBitmap's old pixels are copied into lastBitmap.
     */
    protected int[] savedPixels; // previous pixels
    protected ArrayList<FrameInfo> frames; // frames read from current file
    protected FrameInfo currentFrame;

    /**
     * Chosen per frame by getNextFrame and read by renderFrame.
     */
    protected int[] activeColorTable; // active color table
    protected int frameCount = 0;
    /**
     * Set to -1 by resetState, so advance() must run once before the first frame can be fetched.
     */
    protected int frameIndex = 0;
    /**
     * Replaced by the Netscape loop extension when the file has one.
     */
    protected int loopCount = 1;

    /**
     * LZW dictionary: entry k expands to the string of prefixTable[k] followed by suffixTable[k].
     * Both tables and pixelStack are allocated on first decode and reused for later frames.
     */
    protected short[] prefixTable;

    protected byte[] suffixTable;
    /**
     * Receives a string's indices in reverse order while a code is expanded; decodeLzw pops them
     * back out in forward order.
     */
    protected byte[] pixelStack;

    /**
     * The whole file, wrapped and set to little-endian; every read method advances its single
     * position, so the order of reads matters.
     */
    protected ByteBuffer buffer;

    /**
     * Decodes LZW-compressed pixel data and writes the index stream to a byte
     * buffer.
     */
    protected void decodeLzw(FrameInfo header, byte[] indexStream) {
        final long t0 = System.currentTimeMillis();
        // With a FrameInfo the buffer jumps back to that frame's saved data offset, so the frame
        // can be decoded again at render time. With null, decoding starts at the current position,
        // which is how readFrame moves past the data while parsing.
        if (header != null) {
            ((Buffer) buffer).position(header.dataOffset);
        }

        // With null the logical screen size is used as the pixel count.
        final int pixelCount = header == null ? frameWidth * frameHeight : header.width
                * header.height;

        if (indexStream == null || indexStream.length < pixelCount) {
            indexStream = new byte[pixelCount];
        }


        if (prefixTable == null) prefixTable = new short[MAX_STACK_SIZE];
        if (suffixTable == null) suffixTable = new byte[MAX_STACK_SIZE];
        if (pixelStack == null) pixelStack = new byte[MAX_STACK_SIZE + 1];


        // The first data byte is the LZW minimum code size; for example, 2 gives clearCode 4,
        // endCode 5, first free entry 6 and an initial code width of 3 bits with mask 7.
        final int initialCodeSize = readByte();
        final int clearCode = 1 << initialCodeSize;
        final int endCode = clearCode + 1;

        int firstCode = clearCode + 2;
        int codeSize = initialCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;

        // initialize prefix table
        for (int code = 0; code < clearCode; code++) {
            prefixTable[code] = 0;
            suffixTable[code] = (byte) code;
        }

        // oldCode -1 means no code has been seen since the last clear. datum and bits form a bit
        // accumulator, count and bufferOffset track the unread part of blockBuffer, and index is
        // how full pixelStack is.
        int oldCode = -1;
        int bits = 0;
        int datum = 0;
        int count = 0;
        int index = 0;
        int first = 0;
        int bufferOffset = 0;
        int pixelIndex = 0;
        int pixelsRemaining = pixelCount;

        // read until there are no remaining pixels
        while (pixelsRemaining > 0) {
            // check if there are pixels remaining on the stack
            if (index == 0) {
                // check if bits needed are available
                if (bits < codeSize) {
                    // When the current sub-block is used up, the next one is loaded; a zero-length
                    // or failed block ends decoding early.
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bufferOffset = 0;
                    }
                    // Each new byte lands above the bits already held, because codes are packed
                    // least-significant bit first; with 3 bits pending, the byte goes in at bit 3.
                    datum += (blockBuffer[bufferOffset] & 0xff) << bits;
                    bits += 8;
                    bufferOffset++;
                    count--;
                    continue;
                }

                // get the code
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;

                // A code equal to firstCode is allowed, since it names the entry about to be
                // built; anything larger, or the end code, stops decoding and the rest of the
                // pixels become index 0.
                if (code > firstCode || code == endCode) { // stream error
                    break;
                }

                // reset decoder
                if (code == clearCode) {
                    codeSize = initialCodeSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    firstCode = clearCode + 2;
                    oldCode = -1;
                    continue;
                }

                // process first compressed value
                if (oldCode == -1) {
                    pixelStack[index] = suffixTable[code];
                    first = oldCode = code;
                    index++;
                    continue;
                }

                // The code is kept as received because code is overwritten while the string is
                // expanded.
                int inCode = code;

                // interpret out-of-sequence codes
                if (code == firstCode) {
                    pixelStack[index] = (byte) first;
                    code = oldCode;
                    index++;
                }

                // process sequence of codes
                while (code > clearCode) {
                    pixelStack[index] = suffixTable[code];
                    code = prefixTable[code];
                    index++;
                }

                // The root reached is the first index of the expanded string, used both for output
                // and for the new entry.
                first = suffixTable[code] & 0xff;

                // When all 4096 slots are used no entry can be added, and decoding stops here.
                if (firstCode >= MAX_STACK_SIZE) { // decoder stack overflow
                    break;
                }

                pixelStack[index] = (byte) first;
                index++;
                // New entry: the previous string plus the first index of the current string.
                prefixTable[firstCode] = (short) oldCode;
                suffixTable[firstCode] = (byte) first;
                firstCode++;
                oldCode = inCode;
                // The width grows when the next free code needs one more bit; firstCode reaching 8
                // with mask 7 gives width 4 and mask 15. The 4096 limit caps it at 12 bits.
                if ((firstCode & codeMask) == 0 && firstCode < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += firstCode;
                }
            }
            // Emits one index per pass, taking pending indices in forward string order.
            index--; // pop a value from the pixel stack
            indexStream[pixelIndex] = pixelStack[index];
            pixelIndex++;
            pixelsRemaining--;
        }

        // clear missing pixels
        for (; pixelIndex < pixelCount; pixelIndex++) {
            indexStream[pixelIndex] = 0;
        }
    }

    /**
     * Returns the next frame in the image.
     */
    public Bitmap getNextFrame() {
        // Returns null until a parse has produced frames and advance() has moved frameIndex off
        // -1.
        if (frameCount > 0 && frameIndex >= 0 && currentBitmap != null) {
            final FrameInfo frame = frames.get(frameIndex);

            int backup = 0;

            if (frame.localColorTable == null) {
                activeColorTable = globalColorTable;
            } else {
                activeColorTable = frame.localColorTable;

                // Clearing bgPixel here makes disposal method 2 paint 0 instead of the background
                // color.
                if (bgColorIndex == frame.transparentIndex) {
                    bgPixel = 0;
                }
            }

            if (activeColorTable == null) {
                status = STATUS_FORMAT_ERROR;
                return null;
            }

            // The transparent entry is set to 0 for the render: every color from readColorTable
            // has alpha 0xff, so only this entry is 0, and renderFrame skips 0 pixels to keep what
            // lies beneath. It is restored afterwards because the table may be the shared global
            // one.
            if (frame.transparent) {
                backup = activeColorTable[frame.transparentIndex];
                activeColorTable[frame.transparentIndex] = 0;
            }

            renderFrame(frameIndex);

            if (frame.transparent) {
                activeColorTable[frame.transparentIndex] = backup;
            }

            // The same bitmap object is returned on every call and is overwritten by the next
            // render.
            return currentBitmap;
        } else {
            return null;
        }
    }

    /**
     * Initialize or re-initialize state
     */
    protected void resetState() {
        // Only status, the frame list and the global table are reset; buffers from the previous
        // parse are replaced by readLogicalScreen.
        status = STATUS_OK;
        frameCount = 0;
        frameIndex = -1;
        frames = new ArrayList<>();
        globalColorTable = null;
    }

    /**
     * Reads a single byte from the input.
     */
    protected int readByte() {
        int data = 0;

        try {
            // On underflow this returns 0 and marks a format error; callers keep going and check
            // hasError() later.
            data = buffer.get() & 0xff;
        } catch (Exception e) {
            status = STATUS_FORMAT_ERROR;
        }

        return data;
    }

    /**
     * Reads raw image bytes
     */
    public int readStream(InputStream is, int contentLength) {
        final long t0 = System.currentTimeMillis();

        if (is != null) {
            try {
                int bsize = 4096;

                // The output buffer starts at contentLength + 4096 bytes, or 4096 when the length
                // is unknown (zero or less).
                if (contentLength > 0) {
                    bsize = contentLength + 4096;
                }

                ByteArrayOutputStream buffer = new ByteArrayOutputStream(bsize);

                int data;
                byte[] dataBuffer = new byte[0x4000];

                // Reads 16 KiB chunks until the stream reports -1.
                while ((data = is.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                    buffer.write(dataBuffer, 0, data);
                }

                buffer.flush();

                // Parses the collected bytes; readBytes sets status.
                readBytes(buffer.toByteArray());
            } catch (IOException e) {
                status = STATUS_OPEN_ERROR;
            }
        } else {
            status = STATUS_OPEN_ERROR;
        }

        try {
            is.close();
        } catch (Exception e) {
        }

        // One of the STATUS_ constants.
        return status;
    }

    /**
     * Reads all the required bytes.
     */
    public int readBytes(byte[] bytes) {
        // Resetting first lets the same decoder parse another file.
        resetState();

        if (bytes != null) {
            buffer = ByteBuffer.wrap(bytes);
            ((Buffer) buffer).rewind();
            // GIF multi-byte fields are little-endian, and readShort relies on this order.
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // read GIF file content blocks
            readHeader();
            // Contents are parsed only if the signature and screen descriptor were valid.
            if (!hasError()) {
                readContents();

                if (frameCount < 0) {
                    status = STATUS_FORMAT_ERROR;
                }
            }
        } else {
            status = STATUS_OPEN_ERROR;
        }

        return status;
    }

    /**
     * Reads the next image descriptor and its pixel data.
     */
    protected void readFrame() {
        // Fills the FrameInfo created by a preceding graphic control extension, so its delay,
        // disposal and transparency stay with this image; a new one is created only when none
        // exists.
        if (currentFrame == null) {
            currentFrame = new FrameInfo();
        }
        currentFrame.left = readShort(); // (sub)image position & size
        currentFrame.top = readShort();
        currentFrame.width = readShort();
        currentFrame.height = readShort();

        // The product is computed as a long, so 65535 × 65535 is rejected instead of wrapping
        // around.
        if (hasError() || (long) currentFrame.width * currentFrame.height > Integer.MAX_VALUE) {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        int packed = readByte();

        // Packed byte: 0x80 flags a local table, 0x40 flags interlacing, and the low three bits n
        // give 2^(n+1) entries, so n = 7 gives 256.
        hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table flag
        localColorTableSize = (int) Math.pow(2, (packed & 0x07) + 1);

        currentFrame.interlaced = (packed & 0x40) != 0; // 2 - interlace flag

        if (hasLocalColorTable) {
            currentFrame.localColorTable = readColorTable(localColorTableSize);
        } else {
            currentFrame.localColorTable = null;
        }

        // Saves the position of the code-size byte so renderFrame can decode this frame later.
        currentFrame.dataOffset = buffer.position();

        // Decoding here moves the buffer past the image data, and skipBlocks then consumes any
        // sub-blocks left, including the zero-length terminator.
        decodeLzw(null, rawPixels);
        skipBlocks();

        // A frame whose data failed is not added, and frameCount stays unchanged.
        if (hasError()) {
            return;
        }

        frameCount++;

        frames.add(currentFrame);
    }

    /**
     * Reads next variable length block from input.
     *
     * @return number of bytes stored in "blockBuffer"
     */
    protected int readBlock() {
        // The length byte comes first; 0 is the block terminator and yields a return of 0.
        blockSize = readByte();

        int n = 0;

        if (blockSize > 0) {
            try {
                int count = 0;

                while (n < blockSize) {
                    count = blockSize - n;
                    // If fewer bytes remain than requested, get throws without copying, and status
                    // becomes a format error.
                    buffer.get(blockBuffer, n, count);

                    n += count;
                }
            } catch (Exception e) {
                status = STATUS_FORMAT_ERROR;
            }
        }

        return n;
    }

    /**
     * Reads color table as 256 RGB integer values
     *
     * @param ncolors int number of colors to read
     */
    protected int[] readColorTable(int ncolors) {
        // Three bytes per entry, in red, green, blue order.
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];

        try {
            buffer.get(c);

            // Always 256 entries, so any 8-bit index stays in bounds; unused entries stay 0.
            tab = new int[256]; // max size to avoid bounds checks

            int i = 0;
            int j = 0;

            while (i < ncolors) {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b = c[j++] & 0xff;
                // Packs an opaque ARGB value; r=255, g=128, b=0 gives 0xFFFF8000.
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        } catch (BufferUnderflowException e) {
            status = STATUS_FORMAT_ERROR;
        }

        // Null when the data ran out, with status set to a format error.
        return tab;
    }

    /**
     * Main file parser. Reads GIF content blocks.
     */
    protected void readContents() {
        // read GIF file content blocks
        boolean done = false;

        while (!(done || hasError())) {
            // Introducer byte of the next block.
            int code = readByte();

            switch (code) {
                case 0x2C: // image separator
                    readFrame();
                    break;

                case 0x21: // extension
                    code = readByte();

                    switch (code) {
                        case 0xf9: // graphics control extension
                            // Each graphic control extension starts a new FrameInfo, which the
                            // next image descriptor fills in.
                            currentFrame = new FrameInfo();
                            readGraphicControl();
                            break;

                        case 0xff: // application extension
                            // The first sub-block holds the application identifier, and its first
                            // 11 bytes are compared.
                            readBlock();
                            String app = "";

                            for (int i = 0; i < 11; i++) {
                                app += (char) blockBuffer[i];
                            }

                            // Only the Netscape loop extension is parsed; other application data
                            // are skipped through their terminator.
                            if (app.equals("NETSCAPE2.0")) {
                                readLoopExtension();
                            } else {
                                skipBlocks(); // don't care
                            }
                            break;

                        case 0xfe:// comment extension
                            skipBlocks();
                            break;

                        case 0x01: // plain text extension
                            skipBlocks();
                            break;

                        default: // uninteresting extension
                            skipBlocks();
                    }
                    break;

                case 0x3b: // terminator
                    done = true;
                    break;

                default:
                    // Any other byte is a format error, which ends the loop.
                    status = STATUS_FORMAT_ERROR;
            }
        }
    }

    /**
     * Reads optional Graphics Control Extension values
     */
    protected void readGraphicControl() {
        // The block size byte is read only to move past it; the fields are then read in a fixed
        // order.
        int blockSize = readByte();

        // packed fields
        int packed = readByte();

        // disposal method
        currentFrame.disposalMethod = (packed & 0x1c) >> 2;

        if (currentFrame.disposalMethod == 0) {
            currentFrame.disposalMethod = 1;
        }

        // read delay in milliseconds
        currentFrame.delayMs = readShort() * 10;

        // transparent color if given
        currentFrame.transparent = (packed & 1) != 0;
        // The index byte is read whether or not the transparency flag is set.
        currentFrame.transparentIndex = readByte();

        // block terminator
        readByte();
    }

    /**
     * File read header information.
     */
    protected void readHeader() {
        String id = "";

        // Reads six bytes but only checks the "GIF" prefix; the version is not checked.
        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }

        if (!id.startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        // The screen descriptor must be read first because it gives the global table flag and
        // size.
        readLogicalScreen();
        if (hasGlobalColorTable && !hasError()) {
            globalColorTable = readColorTable(globalColorTableSize);
            if (globalColorTable != null) {
                // bgColorIndex is one byte, so it always falls inside the 256-entry table.
                bgPixel = globalColorTable[bgColorIndex];
            }
        }
    }

    /**
     * Reads Logical Screen Descriptor
     */
    protected void readLogicalScreen() {
        // logical screen size
        frameWidth = readShort();
        frameHeight = readShort();

        // packed fields
        final int packed = readByte();
        // global color table used
        hasGlobalColorTable = (packed & 0x80) != 0;
        // size of global array
        globalColorTableSize = 2 << (packed & 7);


        bgColorIndex = readByte(); // background color index
        pixelAspect = readByte(); // pixel aspect ratio

        // Validated before allocating, so a zero, negative or overflowing size never reaches the
        // allocations below.
        if (hasError() || frameWidth <= 0 || frameHeight <= 0
                || (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        int pixelCount = frameWidth * frameHeight;

        // Screen-sized buffers reused by every frame; the two RGB_565 bitmaps hold the current and
        // the previous screen.
        rawPixels = new byte[pixelCount];
        framePixels = new int[pixelCount];
        savedPixels = new int[pixelCount];
        lastBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
        currentBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
    }

    /**
     * Reads Netscape extension to obtain iteration count
     */
    protected void readLoopExtension() {
        // Reads sub-blocks until a zero-length one; a sub-block starting with 1 carries a 16-bit
        // little-endian count, so bytes 3 and 0 give 3.
        do {
            readBlock();

            if (blockBuffer[0] == 1) {
                int b1 = blockBuffer[1] & 0xff;
                int b2 = blockBuffer[2] & 0xff;
                loopCount = (b2 << 8) | b1;
            }
        } while ((blockSize > 0 && !hasError()));
    }

    /**
     * Renders frame on the bitmap
     */
    protected void renderFrame(int frameIndex) {
        FrameInfo frame = frames.get(frameIndex);
        FrameInfo prevFrame = null;

        // The previous frame's disposal method decides the starting canvas. Frame 0 has no
        // predecessor, so it draws over whatever framePixels holds, which is zeros on the first
        // render and the last composite after wrapping around.
        if (frameIndex - 1 >= 0) {
            prevFrame = frames.get(frameIndex - 1);
        }

        int[] bitmapData = framePixels;

        if (prevFrame != null && prevFrame.disposalMethod > 0) {
            // fill based on current frame
            if (prevFrame.disposalMethod == 1 && currentBitmap != null) {
                // fill last image rect area with current bitmap
                currentBitmap.getPixels(bitmapData, 0, frameWidth, 0, 0, frameWidth, frameHeight);
            }

            // Method 2 fills the previous frame's rectangle, clipped to the screen's right and
            // bottom edges, with the background color, or with 0 when the current frame is
            // transparent.
            if (prevFrame.disposalMethod == 2) {
                int c = 0;

                if (!frame.transparent) {
                    // fill last image rect area with background color
                    c = bgPixel;
                }

                int right = Math.min(prevFrame.left + prevFrame.width, frameWidth);
                int bottom = Math.min(prevFrame.top + prevFrame.height, frameHeight);

                for (int y = prevFrame.top; y < bottom; y++) {
                    int n1 = y * frameWidth + prevFrame.left;
                    int n2 = y * frameWidth + right;

                    for (int k = n1; k < n2; k++) {
                        bitmapData[k] = c;
                    }
                }
            }

            // fill based on last frame
            if (prevFrame.disposalMethod == 3 && lastBitmap != null) {
                // copy last bitmap area to current
                lastBitmap.getPixels(bitmapData, 0, frameWidth, 0, 0, frameWidth, frameHeight);
            }
        }

        // Makes sure the index buffer can hold this frame's pixels before decoding.
        int framePixelCount = frame.width * frame.height;
        if (rawPixels == null || rawPixels.length < framePixelCount) {
            rawPixels = new byte[framePixelCount];
        }

        decodeLzw(frame, rawPixels);

        // Interlaced rows are stored in four passes: every 8th row from 0, every 8th from 4, every
        // 4th from 2, then every 2nd from 1. A height of 10 gives rows 0, 8, 4, 2, 6, 1, 3, 5, 7,
        // 9.
        int interlacePass = 1;
        int stride = 8;
        int offset = 0;

        for (int rawPixelIndex = 0; rawPixelIndex < frame.height; rawPixelIndex++) {
            int row = rawPixelIndex;

            if (frame.interlaced) { // interlace version
                if (offset >= frame.height) {
                    interlacePass++;
                    switch (interlacePass) {
                        case 2:
                            offset = 4;
                            break;
                        case 3:
                            offset = 2;
                            stride = 4;
                            break;
                        case 4:
                            offset = 1;
                            stride = 2;
                            break;
                        default:
                            // dont care
                    }
                }

                row = offset;
                offset += stride;
            }

            if ((row + frame.top) < frameHeight) {
                int lineStart = (row + frame.top) * frameWidth;
                int bitmapOffset = lineStart + frame.left;
                int n2 = bitmapOffset + frame.width;

                if (lineStart + frameWidth < n2) {
                    n2 = lineStart + frameWidth;
                }

                // Stored row rawPixelIndex is read in storage order, while row gives where it
                // lands on screen.
                int j = rawPixelIndex * frame.width;
                for (int i = bitmapOffset; i < n2; i++) {
                    final int indexInColorTable = rawPixels[j++] & 0xff;
                    final int dot = activeColorTable[indexInColorTable];

                    // A color of 0 (the zeroed transparent entry) leaves the pixel underneath
                    // unchanged.
                    if (dot != 0) {
                        bitmapData[i] = dot;
                    }
                }
            }

        }

        // tmp is the same array as savedPixels. It first receives the screen as it was before this
        // frame, which becomes lastBitmap; only then is the new composite shown. This order gives
        // disposal method 3 the prior screen.
        int[] tmp = savedPixels;

        currentBitmap.getPixels(savedPixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        lastBitmap.setPixels(tmp, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        currentBitmap.setPixels(bitmapData, 0, frameWidth, 0, 0, frameWidth, frameHeight);
    }

    /**
     * Skips variable length blocks up to and including next zero length block.
     */
    protected void skipBlocks() {
        do {
            readBlock();
        } while ((blockSize > 0 && !hasError()));
    }

    public void advance() {
        if (frameCount > 0) {
            // Wraps around: with 3 frames, 2 goes to 0, and the -1 set after parsing goes to 0.
            // With no frames nothing changes.
            frameIndex = (frameIndex + 1) % frameCount;
        }
    }

    /**
     * Returns index of current frame
     */
    public int getFrameIndex() {
        return frameIndex;
    }

    public int getFrameCount() {
        return frameCount;
    }

    protected boolean hasError() {
        return status != STATUS_OK;
    }

    /**
     * Reads next 16-bit value, LSB first
     */
    protected int readShort() {
        try {
            // Unsigned little-endian: bytes 0x2C, 0x01 give 300.
            return buffer.getShort() & 0xffff;
        } catch (Exception e) {
            status = STATUS_FORMAT_ERROR;
            return 0;
        }
    }

    /**
     * Image descriptor and graphic control values of a frame
     */
    private static class FrameInfo {
        public int left;
        public int top;
        public int width;
        public int height;
        /**
         * Taken from the graphic control extension, already converted to milliseconds.
         */
        public int delayMs;
        public int transparentIndex;
        /**
         * Taken from bits 2 to 4 of the packed byte, with 0 stored as 1.
         */
        public int disposalMethod;

        public boolean transparent;
        public boolean interlaced;

        public int[] localColorTable;
        /**
         * Buffer position of the frame's LZW code-size byte.
         */
        public int dataOffset;
    }
}
