/*
 * Reads a resource fork stored at baseOffset inside a RandomAccessSource. The constructor parses
 * the 16-byte header and the map's type list into ids, counts and offsets. getNames,
 * getEntryOffsets and findEntry then walk one type's 12-byte reference entries to find names and
 * data positions. loadBuffer reads a block into buffer and resets position, and the read helpers
 * decode big-endian integers from it, so each lookup loads its block before reading. Offsets read
 * from the file are relative to baseOffset, and checkRange keeps each block inside the source.
 */
package org.icepdf.core.pobjects.fonts.nfont.stream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import org.icepdf.core.pobjects.fonts.nfont.util.ArrayUtils;

public class ResourceFork {

    private static int bufferSize = 8192;

    RandomAccessSource source;
    long baseOffset, dataOffset, nameListOffset;
    int[] ids, counts;
    long[] offsets;
    byte buffer[];
    int position;

    public ResourceFork() {
    }

    public ResourceFork(RandomAccessSource r, long offset)
            throws IOException {
        source = r;
        baseOffset = offset;
        long length = source.length();
        // The header holds four big-endian 32-bit values: data offset, map offset, data length and
        // map length.
        loadBuffer(0, 16);
        dataOffset = readInt();
        long mapOffset = readInt();
        int size = readInt();
        int mapSize = readInt();
        if (mapOffset < 0 || mapOffset + mapSize > length || dataOffset < 0
                || dataOffset + size > length)
            throw new IOException("not valid Resource file (in data fork)");
        loadBuffer(mapOffset, 24 + 6); // 24 bytes header + type list offset, name list offset and type count
        // --- read the type list offset, name list offset and type count ---
        position = 24;
        // The three 16-bit fields after the 24-byte map header are relative to mapOffset. The type
        // count is stored minus one, so 0 means one type.
        long typesOffset = readUnsignedShort() + mapOffset;
        nameListOffset = readUnsignedShort() + mapOffset;
        int maxType = readUnsignedShort() + 1;
        if (mapOffset + 24 + 6 + (maxType << 3) >= length
                || typesOffset >= length || nameListOffset >= length)
            throw new IOException("not valid Resource file (in data fork)");

        ids = new int[maxType];
        counts = new int[maxType];
        offsets = new long[maxType];
        // The type list must begin right after the type count. A type list offset of 28 gives
        // typesOffset + 2 == mapOffset + 30, and any other layout throws.
        if (typesOffset + 2 != mapOffset + 24 + 6)
            throw new IllegalStateException();
        // Each type entry takes 8 bytes, so 3 types load 24 bytes.
        loadBuffer(typesOffset + 2, maxType << 3);
        for (int i = 0; i < maxType; i++) {
            // --- read the resource type ---
            ids[i] = readInt();
            // --- number of resources of this type, stored minus one ---
            counts[i] = readUnsignedShort() + 1;
            // The reference-list offset is relative to the type list, not to the map.
            offsets[i] = readUnsignedShort() + typesOffset;
        }
    }

    public int[] getIds() {
        // Returns a copy, so callers cannot change ids.
        return ids.clone();
    }

    /**
     * Returns the names of all resources of the given type, in reference-list order. An unknown
     * type gives an empty array, and a name offset of 0xFFFF (no name) gives an empty string.
     */
    public String[] getNames(int type) throws UnsupportedEncodingException {
        int idx = ArrayUtils.indexOfInt(ids, type);
        if (idx == -1)
            return new String[0];
        int count = counts[idx];
        String[] out = new String[count];
        loadBuffer(offsets[idx], count * 12);
        for (int i = 0; i < count; i++) {
            // Each reference entry is 12 bytes, with its name offset at bytes 2-3, so entry 1 is
            // read from byte 14.
            position = i * 12 + 2;
            long k = readUnsignedShort();
            // readPascalString reads straight from source, so buffer keeps the remaining entries
            // loaded.
            out[i] = k != 0xFFFF ? readPascalString(k + nameListOffset) : "";
        }
        return out;
    }

    /**
     * Returns two longs for each resource of the type: the absolute position in the source of its
     * data, just past the 4-byte length prefix, and then that length. An unknown type gives an
     * empty array. Example: an entry data offset of 100, with dataOffset 256 and baseOffset 0,
     * gives a start of 360.
     */
    public long[] getEntryOffsets(int type) {
        int idx = ArrayUtils.indexOfInt(ids, type);
        if (idx == -1)
            return new long[0];
        int count = counts[idx];
        long[] items = new long[count << 1];
        loadBuffer(offsets[idx], count * 12);
        // loadBuffer below replaces buffer with the 4-byte length, so the reference list is kept
        // here and put back at the start of each pass.
        byte[] localBuffer = buffer;
        for (int i = 0; i < count; i++) {
            buffer = localBuffer;
            // The 3-byte data offset sits at bytes 5-7 of the entry, after the id, the name offset
            // and the attributes byte.
            position = i * 12 + 5;
            long p = (buffer[position++] & 0xff) << 16
                    | (buffer[position++] & 0xff) << 8 | buffer[position++]
                    & 0xff;
            long s = p + dataOffset;
            items[i << 1] = s + 4 + baseOffset;
            loadBuffer(s, 4);
            position = 0;
            items[(i << 1) + 1] = readInt();
        }
        return items;
    }

    public long[] findEntry(int type, String idOrName) throws UnsupportedEncodingException {
        int idx = ArrayUtils.indexOfInt(ids, type);
        if (idx == -1)
            return new long[0];
        int count = counts[idx];
        loadBuffer(offsets[idx], count * 12);
        for (int i = 0; i < count; i++) {
            position = i * 12 + 2;
            long k2 = readUnsignedShort();
            String name = k2 != 0xFFFF ? readPascalString(k2 + nameListOffset)
                    : "";
            // Only the name is compared, and a resource without a name matches an empty string.
            if (idOrName.equals(name)) { // found
                // skip the attributes byte, then read the 3-byte data offset
                position++;
                long p = readUnsignedInt24() + dataOffset;

                loadBuffer(p, 4);
                long len = readInt();
                // Returns the data start past the length prefix, together with the length. This
                // start is relative to baseOffset, while getEntryOffsets adds baseOffset.
                return new long[]{p + 4, len};
            }
        }
        return new long[0];
    }

    /**
     * Allocates a fresh array on each call, so arrays taken from buffer earlier keep their
     * contents.
     */
    private void loadBuffer(long fileOffset, int len) {
        checkRange(fileOffset, len);
        source.seek(fileOffset + baseOffset);
        buffer = new byte[len];
        source.readFully(buffer);
        position = 0;
    }

    final int readInt() {
        int code = (buffer[position++] & 0xff) << 24
                | (buffer[position++] & 0xff) << 16
                | (buffer[position++] & 0xff) << 8 | buffer[position++] & 0xff;
        // Values with the top bit set, 2^31 and up, throw, so the offsets and lengths read here
        // are never negative.
        if (code < 0)
            throw new IllegalStateException();
        return code;
    }

    final int readUnsignedInt24() {
        return ((buffer[position++] & 0xff) << 16)
                | ((buffer[position++] & 0xff) << 8)
                | (buffer[position++] & 0xff);
    }

    final int readUnsignedShort() {
        return (buffer[position++] & 0xff) << 8 | buffer[position++] & 0xff;
    }

    private int readUnsignedByte() {
        return buffer[position++] & 0xff;
    }

    private void checkRange(long fileOffset, long len) {
        // The length check adds baseOffset, so each block is measured against the whole source.
        if (fileOffset < 0 || len < 0
                || fileOffset + baseOffset + len > source.length())
            throw new IllegalStateException("not valid Resource file (in data fork)");
    }

    /**
     * Reads a length byte at offset and then that many bytes, decoded as US-ASCII. A length byte
     * of 0 gives an empty string.
     */
    private String readPascalString(long offset)
            throws UnsupportedEncodingException {
        checkRange(offset, 1);
        source.seek(offset + baseOffset);
        int len = source.read();
        if (len < 0)
            throw new IllegalStateException("not valid Resource file (in data fork)");
        checkRange(offset + 1, len);
        byte[] bytes = new byte[len];
        source.readFully(bytes);
        return new String(bytes, 0, len, "US-ASCII");
    }
}
