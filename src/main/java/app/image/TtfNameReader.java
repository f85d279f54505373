/*
 * Reads a font's name from a TrueType or OpenType file. It checks the header version, walks the
 * table directory to the entry whose tag matches the constant, loads that table into memory, and
 * returns the first record with platform ID 1 and name ID 4, decoded with the default charset. It
 * returns null when the version does not match, no such record fits inside the table, or reading
 * fails. The file is closed on every exit from readFontName.
 */
package app.image;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class TtfNameReader {

    /**
     * TTF parser useful to extract the font name of
     * an opentype or truetype font file.
     */

        private RandomAccessFile file = null;

    /**
     * Combines two bytes big-endian. The bytes 0x01 and 0x02 give 258. Masking with 0xFF stops
     * sign extension for bytes above 127.
     */
    private int readUnsignedShortAt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    /**
     * A single read call must fill the buffer. A short read, or -1 at end of file, throws
     * IOException.
     */
    private void readFully(byte[] bytes) throws IOException {
        if (file.read(bytes) != bytes.length) {
            throw new IOException();
        }
    }
        /**
         * Java evaluates the operands left to right, so the first byte in the file becomes the top
         * 8 bits.
         */
        private int readInt() throws IOException {
        return (readUnsignedByte() << 24) |
                (readUnsignedByte() << 16) |
                (readUnsignedByte() << 8) |
                readUnsignedByte();
    }

        private int readUnsignedShort() throws IOException {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }


    public String readFontName(String fontFile) {

        try {
            file = new RandomAccessFile(fontFile, "r");
            int ver = readInt();
            if (ver != 0x74727565 && ver != 0x00010000) {
                return null;
            }
            // The three search fields after numTables are read only to move past the header to the
            // directory.
            int numTables = readUnsignedShort();
            int searchRange = readUnsignedShort();
            int entrySelector = readUnsignedShort();
            int rangeShift = readUnsignedShort();
            // Each directory entry is 16 bytes: tag, checksum, offset and length, read in that
            // order.
            for (int i = 0; i < numTables; i++) {
                int tag = readInt();
                int checksum = readInt();
                int offset = readInt();
                int length = readInt();
                if (tag == 0x6E616D65) {
                    byte[] table = new byte[length];
                    file.seek(offset);
                    readFully(table);
                    // The second and third shorts of the table give the record count and the start
                    // of string storage relative to the table.
                    int count = readUnsignedShortAt(table, 2);
                    int stringOffset = readUnsignedShortAt(table, 4);
                    int start = stringOffset;
                    int platformID;
                    // Records start at byte 6 and are 12 bytes each. For record 1, the name ID is
                    // at 24, the length at 26 and the offset at 28.
                    for (int j = 0; j < count; j++) {
                        platformID = readUnsignedShortAt(table, 6 + j * 12);
                        int nameId = readUnsignedShortAt(table, 12 + j * 12);
                        int length2 = readUnsignedShortAt(table, 14 + j * 12);
                        int offset2 = readUnsignedShortAt(table, 16 + j * 12);
                        if (nameId == 4 && platformID == 1) {
                            int start2 = offset2 + start;
                            // The string must lie wholly inside the loaded table. A record that
                            // overruns it is skipped and the search goes on to later records.
                            if (start2 >= 0 && start2 + length2 <= table.length) {
                                return new String(table, start2, length2);
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException ffnf) {
            FirebaseCrashlytics.getInstance().recordException(ffnf);
            return null;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } finally {
            ImageUtils.closeQuietly(file);
            file = null;
        }
        return null;
    }
        /**
         * At end of file, read returns -1, and the mask turns that into 255 instead of raising an
         * error.
         */
        private int readUnsignedByte() throws IOException {
        return file.read() & 0xFF;
    }
}
