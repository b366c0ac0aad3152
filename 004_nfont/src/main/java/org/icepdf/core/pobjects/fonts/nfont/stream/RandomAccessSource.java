/*
 * Sets out the operations shared by the byte-array, file, empty and delegating sources: positioned
 * reads and writes, length, and a visible range. Only the write methods declare IOException.
 */
package org.icepdf.core.pobjects.fonts.nfont.stream;

import java.io.IOException;

public interface RandomAccessSource {

    /**
     * This constant is null, so it does not act like an EmptyRandomAccess.
     */
    static final RandomAccessSource NULL_SOURCE = null;

    public void seek(long offset);

    public long getFilePointer();

    public long length();

    public int skipBytes(int n);

    public int read();

    public int read(byte[] buffer, int offset, int length);

    public int read(byte[] buffer);

    public void readFully(byte[] buffer);

    public void readFully(byte[] buffer, int offset, int length);

    public void write(byte[] buffer) throws IOException;

    public void write(byte[] buffer, int offset, int length) throws IOException;

    public void write(int datum) throws IOException;

    // writes each char as a single byte
    public void writeAsciiString(String str) throws IOException;

    // writes each char as two bytes, high byte first
    public void writeUnicodeString(String str) throws IOException;

    public void close();

    /**
     * Implementations differ: the byte-array source confines later reads and seeks to the range,
     * the file source throws UnsupportedOperationException, and the empty source ignores the call.
     */
    public void setRange(long offset, long length);
}
