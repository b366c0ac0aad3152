/*
 * Gives RandomAccessSource access to a file on disk through one RandomAccessFile, which each
 * constructor opens with the caller's mode, such as "r" or "rw". Reads, seeks, position and length
 * go straight to that file. The write methods keep the IOException their interface declares.
 * setRange throws UnsupportedOperationException because no range is kept.
 */
package org.icepdf.core.pobjects.fonts.nfont.stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * Reads and writes through a RandomAccessFile; an IOException from a method whose interface
 * declares none comes out wrapped in an UncheckedIOException.
 */
public final class FileRandomAccess implements RandomAccessSource {

    private final RandomAccessFile data;

    private FileRandomAccess(String file, String mode) throws FileNotFoundException {
        data = new RandomAccessFile(file, mode);
    }

    private FileRandomAccess(File f, String mode) throws FileNotFoundException {
        data = new RandomAccessFile(f, mode);
    }

    // the byte argument only distinguishes this public constructor
    public FileRandomAccess(File f, String mode, byte flag) throws FileNotFoundException {
        // The mode follows RandomAccessFile rules: under "r", a missing file gives
        // FileNotFoundException.
        data = new RandomAccessFile(f, mode);
    }

    public final void seek(long pos) {
        try {
            data.seek(pos);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final long getFilePointer() {
        try {
            return data.getFilePointer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final long length() {
        try {
            return data.length();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final int skipBytes(int n) {
        try {
            // May skip fewer than n bytes, for example near the end of the file, and returns the
            // number actually skipped.
            return data.skipBytes(n);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final int read() {
        try {
            // Returns -1 at the end of the file.
            return data.read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final int read(byte[] b, int off, int len) {
        try {
            return data.read(b, off, len);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final int read(byte[] b) {
        try {
            return data.read(b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final void readFully(byte[] b) {
        try {
            // If the file ends before b is full, the EOFException comes out wrapped like any other
            // IOException.
            data.readFully(b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final void readFully(byte[] b, int off, int len) {
        try {
            data.readFully(b, off, len);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final void close() {
        try {
            data.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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

    public final void setRange(long offset, long length) {
        throw new UnsupportedOperationException();
    }

    public final void writeAsciiString(String str) throws IOException {
        for (int i = 0, l = str.length(); i < l; i++) {
            // write(int) on RandomAccessFile keeps only the low eight bits of each char, so
            // characters above 0xFF lose their high byte.
            write(str.charAt(i));
        }
    }

    public final void writeUnicodeString(String str) throws IOException {
        // writeChars writes each char as two bytes, high byte first, which is the same layout
        // ByteArrayRandomAccess.writeUnicodeString uses.
        data.writeChars(str);
    }
}
