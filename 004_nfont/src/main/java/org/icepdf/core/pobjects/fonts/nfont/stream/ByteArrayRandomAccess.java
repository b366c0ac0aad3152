package org.icepdf.core.pobjects.fonts.nfont.stream;

import java.io.IOException;
import java.io.InputStream;
import org.icepdf.core.pobjects.fonts.nfont.util.ArrayUtils;
import org.icepdf.core.pobjects.fonts.nfont.util.Clamps;

/**
 * In-memory source. data.length is the capacity, while size counts the valid bytes. With a range
 * set, positions and length are relative to offset.
 */
public final class ByteArrayRandomAccess implements RandomAccessSource {

    private byte[] data;
    /**
     * Position of next byte to be read or written within the input array.
     */
    private long pointer = 0;
    private long size;
    /**
     * Position of the beginning of the stream within the input
     * array; the limit that pointer must stay above.
     */
    private long offset = 0;
    /**
     * Length of the visible range, or Long.MAX_VALUE when no
     * range is set.
     */
    private long limit = Long.MAX_VALUE;
    private String mode;

    /**
     * The given array becomes the backing store itself, so writes land in the caller's array.
     */
    public ByteArrayRandomAccess(byte[] input, String mode) {
        data = input;
        size = input.length;
        this.mode = mode;
    }

    public ByteArrayRandomAccess(InputStream in, String mode)
            throws IOException {
        this(Streams.readToByteArray(in, 32768), mode);
    }

    private ByteArrayRandomAccess(long length) {
        size = 0;
        // Starts empty, with a capacity of at least 1024 bytes, writable.
        data = new byte[Math.max((int) length, 1024)];
        mode = "rw";
    }

    /**
     * Resizes the backing array, keeping its contents.
     */
    private void resize(long length) {
        if (length != data.length) {
            // A smaller length truncates the contents.
            byte[] newData = new byte[(int) length];
            System.arraycopy(data, 0, newData, 0,
                    (int) Math.min(data.length, length));
            data = newData;
        }
    }

    /**
     * Reads the next byte from this stream if the end of the stream
     * has not been reached.
     */
    public final int read() {
        // pointer is absolute in data, while getFilePointer is relative to offset.
        return getFilePointer() < length() ? data[(int) pointer++] & 0xFF
                : -1;
    }

    /**
     * Reads up to <code>b.length</code> bytes from this stream. Returns
     * <code>-1</code> if the end of this stream has been reached.
     * Otherwise returns the number of bytes actually read. The bytes
     * will be stored in the given array starting with the first byte.
     *
     * @param b The array into which bytes are written.
     * @throws NullPointerException If <code>b</code> is <code>null</code>.
     */
    public final int read(byte[] b) {
        return read(b, 0, b.length);
    }

    /**
     * Reads up to <code>length</code> bytes from this stream. Returns
     * <code>-1</code> if the end of this stream has been reached.
     * Otherwise returns the number of bytes actually read. The bytes
     * will be stored in the given array starting with the <code>
     * offset</code>th byte.
     *
     * @param b   The array into which bytes are written.
     * @param off The offset indicating where to start writing into the array.
     * @param len The maximum number of bytes to read.
     * @throws IllegalArgumentException If <code>b</code> is <code>null</code>,
     *                                  if <code>offset</code> or <code>
     *                                  length</code> is negative, or if <code>offset + length</code> is greater than the
     *                                  length of the array <code>b</code>.
     */
    public final int read(byte[] b, int off, int len) {
        if (b == null || off < 0 || len < 0 || len + off > b.length)
            throw new IllegalArgumentException();
        if (len == 0)
            return 0;
        else if (getFilePointer() >= length())
            return -1;
        // Reads stop at length(), so fewer bytes than requested may be returned.
        len = Math.min(len, (int) (length() - getFilePointer()));
        System.arraycopy(data, (int) pointer, b, off, len);
        pointer += len;
        return len;
    }

    /**
     * There is no error on a short read; the rest of b keeps its old contents.
     */
    public final void readFully(byte[] b) {
        read(b);
    }

    public final void readFully(byte[] b, int off, int len) {
        read(b, off, len);
    }

    /**
     * Writes only the low 8 bits of each char.
     */
    public final void writeAsciiString(String str) throws IOException {
        for (int i = 0, l = str.length(); i < l; i++) {
            write(str.charAt(i));
        }
    }

    /**
     * Writes a string to the file as two-byte characters.  Each
     * character is written in Big Endian mode.
     */
    public final void writeUnicodeString(String str) throws IOException {
        for (int i = 0, l = str.length(); i < l; i++) {
            char c = str.charAt(i);
            write(c >> 8);
            write(c);
        }
    }

    /**
     * Writes a 16-bit character.  The most significant byte is
     * written first.
     */
    private void writeChar(char v) throws IOException {
        write(v >> 8);
        write(v);
    }

    public final void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        if (mode.indexOf("w") == -1)
            throw new IOException("File not opened for writing");
        if (b == null || off < 0 || len < 0 || off + len > b.length)
            throw new IllegalArgumentException();
        long newLen;
        if ((newLen = Math.max(getFilePointer() + len, length())) > data.length) {
            // Capacity grows to twice the current length, and to at least 5120 bytes and newLen.
            resize(Math.max(Math.max(length() << 1, newLen), 5 * 1024));
        }
        size = Math.max(size, pointer + len);
        System.arraycopy(b, off, data, (int) pointer, len);
        pointer += len;
    }

    public final void write(int datum) throws IOException {
        if (mode.indexOf("w") == -1)
            throw new IOException("File not opened for writing");
        if (getFilePointer() + 1 > data.length) {
            // A single-byte write grows capacity by 100 KiB.
            resize(Math.max(length() + 100 * 1024, 5 * 1024));
        }
        size = Math.max(size, pointer + 1);
        data[(int) pointer++] = (byte) datum;
    }

    public final long getFilePointer() {
        return pointer - offset;
    }

    private void setSize(long newSize) {
        if (newSize < 0)
            throw new IllegalArgumentException();
        resize((int) newSize);
        size = newSize;
    }

    public final long length() {
        return limit == Long.MAX_VALUE ? size : limit;
    }

    public final void seek(long pos) {
        // Clamps into [offset, offset + length]. For example, with offset 10 and length 20,
        // seek(50) leaves pointer at 30 and getFilePointer at 20.
        pointer = Clamps.clampLong(offset, offset + pos, offset + length());
    }

    public final int skipBytes(int n) {
        long pos = getFilePointer();
        seek(pos + n);
        return (int) (getFilePointer() - pos);
    }

    /**
     * The offset is clamped into [0, size], and a negative length means up to size. For example,
     * with size 100, setRange(40, 100) gives limit 60. setRange(0, Long.MAX_VALUE) removes the
     * range.
     */
    public final void setRange(long offset, long length) {
        long limit, newOffset;
        newOffset = Clamps.clampLong(0, offset, size);
        if (length < 0) {
            limit = size - newOffset;
        } else if (newOffset > 0 || length < Long.MAX_VALUE) {
            limit = Clamps.clampLong(0, length, size - newOffset);
        } else {
            // We're setting the range to the maximum range starting at 0,
            // so we are essentially undoing any previous range.
            limit = Long.MAX_VALUE;
        }
        // The pointer is reset to the window start only when the range actually changes.
        if (newOffset != this.offset || limit != this.limit) {
            this.offset = newOffset;
            this.limit = limit;
            seek(0);
        }
    }

    /**
     * Returns the backing array itself when no copy is needed, then drops this object's reference
     * to it.
     */
    private byte[] toByteArray() {
        int len = (int) length();
        byte[] buffer;
        if (offset == 0 && data.length == len)
            buffer = data;
        else
            buffer = ArrayUtils.copyBytesRange(data,
                    (int) offset, len);
        close();
        return buffer;
    }

    /**
     * Later reads or writes that reach data fail with NullPointerException.
     */
    public final void close() {
        data = null;
    }

}
