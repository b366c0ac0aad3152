/*
 * Stands for a source with no bytes. Position and length are always 0, and every read returns -1.
 * Seeks, skips, ranges, writes and close do nothing, so readers see the end of data at once.
 */
package org.icepdf.core.pobjects.fonts.nfont.stream;

final class EmptyRandomAccess implements RandomAccessSource {

    public final void seek(long pos) {

    }

    public final long getFilePointer() {
        return 0;
    }

    public final long length() {
        return 0;
    }

    public final int skipBytes(int n) {
        return 0;
    }

    public final int read() {
        return -1;
    }

    public final int read(byte[] buffer, int offset, int length) {
        return -1;
    }

    public final int read(byte[] buffer) {
        return -1;
    }

    /**
     * Fills nothing and does not throw, so the buffer keeps its previous contents.
     */
    public final void readFully(byte[] buffer) {

    }

    public final void readFully(byte[] buffer, int offset, int length) {

    }

    public final void write(byte[] buffer) {

    }

    public final void write(byte[] buffer, int offset, int length) {

    }

    public final void write(int datum) {

    }

    public final void writeAsciiString(String str) {

    }

    public final void writeUnicodeString(String str) {

    }

    public final void close() {
    }

    public final void setRange(long offset, long length) {

    }

}
