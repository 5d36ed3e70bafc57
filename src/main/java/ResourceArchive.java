/*
 * Loads a packed resource archive from the classpath into memory and serves its entries by name.
 * The constructor reads a 12-byte header, passes the index block to parseIndex, which builds
 * parallel name, size and offset arrays, and keeps the remaining bytes as one data block that the
 * offsets point into. readEntry copies an entry and expands it with decompress when it starts with
 * the compressed magic. getString decodes an entry's bytes as text straight from the data block.
 * release drops every array, so it has to come after the last lookup.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceArchive {
    /**
     * Payload of every entry, back to back in index order, as it follows the header and index.
     */
    private byte[] data;
    /**
     * Header value counting the whole archive, its 12 header bytes included; used only to size
     * data.
     */
    private int totalSize;
    private int indexSize;
    /**
     * Both magic arrays share their first three bytes, so readEntry tells compressed from stored
     * entries by the fourth byte alone.
     */
    private static byte[] storedMagic = {10, 11, 12, 46};
    private byte[][] entryNames;
    private int entryCount;
    private short[] entrySizes;
    private int[] entryOffsets;
    private static byte[] compressedMagic = {10, 11, 12, 33};

    public ResourceArchive(String resourceName) {
        try {
            // The stream is resolved through String's Class object; any failure is swallowed,
            // leaving the fields not yet filled as null or zero.
            InputStream is = "o".getClass().getResourceAsStream(resourceName);

            if (is != null) {
                try {
                    DataInputStream dis = new DataInputStream(is);
                    byte[] intBytes = new byte[4];
                    dis.readFully(intBytes);
                    this.totalSize = GameCanvas.readInt(intBytes);
                    dis.readFully(intBytes);
                    this.indexSize = GameCanvas.readInt(intBytes);
                    dis.readFully(intBytes);
                    this.entryCount = GameCanvas.readInt(intBytes);

                    // Header order is fixed: total size, index size and entry count, each read
                    // with GameCanvas.readInt, then the index, then the data; entryCount must be
                    // read before parseIndex sizes its arrays.
                    byte[] indexData = new byte[this.indexSize];
                    dis.readFully(indexData);
                    parseIndex(indexData);

                    // The data block is whatever follows the header and index: for a total of 1012
                    // and an index of 100 it holds 900 bytes.
                    this.data = new byte[this.totalSize - this.indexSize - 12];
                    dis.readFully(this.data);
                } catch (IOException ioe) {
                    // ignored
                }
            }

            is.close();
        } catch (Exception e) {
            // ignored
        }
    }

    public final void release() {
        this.entryNames = null;
        this.entrySizes = null;
        this.entryOffsets = null;
        this.data = null;
        System.gc();
    }

    /**
     * Returns a fresh copy of the entry, or its expanded bytes when the first four equal
     * compressedMagic; stored-magic and unmarked entries, and any entry whose reading throws, come
     * back as the raw copy with their header still in place.
     */
    public final byte[] readEntry(String name) {
        int index = indexOf(name);
        byte[] buffer = new byte[this.entrySizes[index]];
        System.arraycopy(this.data, this.entryOffsets[index], buffer, 0, buffer.length);

        int format = 0; // 0 = compressed; any other value is returned as stored
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            byte[] header = new byte[4];
            // Reading the header advances bais, so decompress starts at the entry's fifth byte.
            bais.read(header);

            for (int i = 2; i >= 0; i--) {
                if (header[i] != compressedMagic[i]) {
                    format = 1;
                }
            }

            if (format == 0) {
                if (header[3] != compressedMagic[3]) {
                    if (header[3] == storedMagic[3]) {
                        format = 2;
                    } else {
                        format = 1;
                    }
                }
            }

            if (format == 0) {
                // The count returned by decompress is not checked; whatever reached baos is
                // returned, even if empty.
                decompress(bais, baos, 0);
                return baos.toByteArray();
            }
        } catch (Exception e) {
            // ignored
        }

        return buffer;
    }

    /**
     * The trimmed name's first byte is never compared: the name must be one byte longer than a
     * stored name and match it from its second byte on, so "/a.png" finds stored "a.png". The
     * first match wins and -1 means none; getBytes uses the platform default encoding.
     */
    public final int indexOf(String name) {
        byte[] searchBytes = name.trim().getBytes();

        for (int i = 0; i < this.entryOffsets.length; i++) {
            boolean matched = searchBytes.length - 1 == this.entryNames[i].length;

            if (matched) {
                for (int j = 1; j < searchBytes.length; j++) {
                    if (searchBytes[j] != this.entryNames[i][j - 1]) {
                        matched = false;
                        break;
                    }
                }
            }

            if (matched) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Records are separated by byte 13, the last one ended by the end of the block, and each is a
     * 4-byte big-endian size followed by name bytes. Offsets are the running sum of earlier sizes,
     * so entries must lie in data in index order: sizes 300 then 50 give offsets 0 and 300.
     */
    private void parseIndex(byte[] indexData) {
        this.entryNames = new byte[this.entryCount][];
        this.entryOffsets = new int[this.entryCount];
        this.entrySizes = new short[this.entryCount];

        int startPos = 0;
        int entryIndex = 0;
        int sizeOffset = 0;

        for (int i = 0; i < indexData.length; i++) {
            if (indexData[i] == 13 || i == indexData.length - 1) {
                // A record is stored only when at least one name byte follows its size; entryIndex
                // and startPos advance only then.
                if (i - startPos - 4 > 0) {
                    // The cast to short keeps only the low 16 bits of the size, read as a signed
                    // value.
                    this.entrySizes[entryIndex] = (short)(
                            (indexData[startPos] << 24)
                            | (indexData[startPos + 1] << 16)
                            | (indexData[startPos + 2] << 8)
                            | (indexData[startPos + 3] & 0xFF)
                    );
                    this.entryOffsets[entryIndex] = sizeOffset;
                    sizeOffset += this.entrySizes[entryIndex];

                    int nameLength = i - startPos - 4;
                    this.entryNames[entryIndex] = new byte[nameLength];

                    for (int j = 0; j < nameLength; j++) {
                        this.entryNames[entryIndex][j] = indexData[startPos + 4 + j];
                    }

                    startPos = i + 1;
                    entryIndex++;
                }
            }
        }
    }

    /**
     * Returns null for an unknown name; unlike readEntry it never checks the magic or expands,
     * decoding the stored bytes as they are.
     */
    public final String getString(String name) {
        int index = indexOf(name);

        if (index == -1) {
            return null;
        }

        return decodeUtf(this.data, this.entryOffsets[index], this.entrySizes[index]);
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 style sequences: a lead byte with bit 7 clear is the
     * character itself; with bits 7 and 5 set it gives 4 bits of a three-byte form, otherwise 5
     * bits of a two-byte form, each follower adding 6 bits. Bytes 0xC3 0xA9 give (3 << 6) + 41 =
     * 233.
     */
    private static String decodeUtf(byte[] buffer, int offset, int length) {
        // Twice the byte count, more than enough, since each character takes at least one byte.
        char[] chars = new char[length << 1];
        int pos = 0;
        int index = 0;

        while(pos < length) {
            try {
                char c;

                if ((buffer[pos + offset] & 128) != 0) {
                    if ((buffer[pos + offset] & 32) != 0) {
                        c = (char)((buffer[pos + offset] & 15) << 12);
                        c = (char)(c + ((buffer[pos + 1 + offset] & 63) << 6));
                        c = (char)(c + (buffer[pos + 2 + offset] & 63));
                        pos += 3;
                    } else {
                        c = (char)((buffer[pos + offset] & 31) << 6);
                        c = (char)(c + (buffer[pos + 1 + offset] & 63));
                        pos += 2;
                    }
                } else {
                    c = (char)buffer[pos + offset];
                    pos++;
                }

                chars[index++] = c;
            } catch (Exception e) {
                // ignored
            }
        }

        // The first decoded character is dropped, so bytes "xhi" yield "hi".
        return new String(chars, 1, index - 1);
    }

    /**
     * Expands a ring-window back-reference stream from in to out and returns the number of bytes
     * written, or -1 if none; the third parameter is not read. Expansion stops at the first
     * missing byte, including one missing from the middle of a pair.
     */
    private static int decompress(ByteArrayInputStream in, ByteArrayOutputStream out, int unused) {
        int flags = 0;
        int c = 0;
        int bytesCopied = 0;
        int remainingLength = 0;
        int matchPos = 0;
        // The window starts zeroed with the write position at 4078; masking with 4095 keeps
        // positions in 0..4095, so only the first 4096 bytes of windowBuffer are used.
        int ringPos = 4078;
        byte[] windowBuffer = new byte[4113];
        int state = 0;
        int i = 0;
        int j = 0;

        while (state != 2 || i > remainingLength) {
            // Each flag byte is stored as c | 0xff00; after every right shift bit 8 stays set
            // while flag bits remain, so a new flag byte is read after every eighth item.
            if (((flags >>>= 1) & 256) == 0) {
                if ((c = in.read()) == -1) {
                    break;
                }

                flags = c | 0xff00;
            }

            // A set flag bit means one literal byte, written to both the output and the window.
            if ((flags & 1) == 1) {
                if ((j = in.read()) == -1) {
                    break;
                }

                windowBuffer[ringPos++] = (byte)j;
                ringPos = ringPos & 4095;
                out.write(j);
                bytesCopied++;
                state = 1;
            } else {
                if ((c = in.read()) == -1) {
                    break;
                }

                int c1 = in.read();

                if (c1 == -1) {
                    break;
                }

                // A clear bit means a two-byte reference: a 12-bit window position from c plus the
                // high nibble of c1 moved up 8 bits, and a length from the low nibble. For c=0x10,
                // c1=0x23 the position is 0x210 = 528 and remainingLength is 5; the inclusive loop
                // copies 6 bytes, so references span 3 to 18 bytes.
                matchPos = c | (c1 & 240) << 4;
                remainingLength = (c1 & 15) + 2;
                i = 0;
                state = 2;
            }

            // Copies one byte at a time through the window, so a reference may overlap bytes it is
            // writing itself; when it ends, i exceeds remainingLength and the outer loop goes on.
            while (state == 2 && i <= remainingLength) {
                j = windowBuffer[matchPos + i & 4095];
                windowBuffer[ringPos++] = (byte)j;
                out.write(j);
                ringPos = ringPos & 4095;
                i++;
                bytesCopied++;
            }
        }

        if (bytesCopied == 0) {
            return -1;
        }

        return bytesCopied;
    }
}
