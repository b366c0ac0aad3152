/*
 * Passes every RandomAccessSource call through to the source in data and returns its result
 * unchanged. The private helpers read and write big-endian 16- and 32-bit values as single-byte
 * calls on that source. The only constructor is private.
 */
package org.icepdf.core.pobjects.fonts.nfont.stream;

import java.io.IOException;

public final class DelegatingRandomAccess implements RandomAccessSource {

    private RandomAccessSource data;

    private DelegatingRandomAccess(RandomAccessSource r) {
        data = r;
    }

    public final void seek(long pos) {
        data.seek(pos);
    }

    public final long getFilePointer() {
        return data.getFilePointer();
    }

    public final long length() {
        return data.length();
    }

    public final int skipBytes(int n) {
        return data.skipBytes(n);
    }

    public final int read() {
        return data.read();
    }

    public final int read(byte[] b, int off, int len) {
        return data.read(b, off, len);
    }

    public final int read(byte[] b) {
        return data.read(b);
    }

    public final void readFully(byte[] b) {
        data.readFully(b);
    }

    public final void readFully(byte[] b, int off, int len) {
        data.readFully(b, off, len);
    }

    public final void write(byte[] b) throws IOException {
        data.write(b);
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        data.write(b, off, len);
    }

    public final void write(int datum) throws IOException {
        data.write(datum);
    }

    public final void writeAsciiString(String str) throws IOException {
        data.writeAsciiString(str);
    }

    public final void writeUnicodeString(String str) throws IOException {
        data.writeUnicodeString(str);
    }

    public final void close() {
        data.close();
    }

    private int readInt() {
        // Assembles four bytes with the most significant first, so the bytes 0x12 0x34 0x56 0x78
        // give 0x12345678.
        return data.read() << 24 | data.read() << 16 | data.read() << 8
                | data.read();
    }

    private int readShort() {
        // The cast to short sign-extends: the bytes 0xFF 0xFE give -2 here, while
        // readUnsignedShort gives 65534 for the same bytes.
        return (short) (data.read() << 8 | data.read());
    }

    private int readUnsignedShort() {
        return data.read() << 8 | data.read();
    }

    private void writeInt(int v) throws IOException {
        // Each write(int) stores only the low eight bits of its argument, so v >> 16 yields the
        // second-highest byte.
        data.write(v >> 24);
        data.write(v >> 16);
        data.write(v >> 8);
        data.write(v);
    }

    private void writeShort(int v) throws IOException {
        data.write(v >> 8);
        data.write(v);
    }

    public final void setRange(long offset, long length) {
        data.setRange(offset, length);
    }
}
