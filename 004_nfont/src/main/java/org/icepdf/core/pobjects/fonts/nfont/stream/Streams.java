/*
 * Static helpers that read InputStreams completely, either filling an array exactly or draining a
 * stream into a new array.
 */
package org.icepdf.core.pobjects.fonts.nfont.stream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Streams {

    public static void readFully(InputStream in, byte[] b, int offset, int len)
            throws IOException {
        int n;
        // InputStream.read may return fewer bytes than asked for, so the loop repeats until len
        // bytes have arrived. If the stream ends first, EOFException is thrown, and a len of 0
        // reads nothing.
        while (len > 0) {
            n = in.read(b, offset, len);
            if (n == -1)
                throw new EOFException();
            offset += n;
            len -= n;
        }
    }

    public static void readFully(InputStream in, byte[] b) throws IOException {
        int len = b.length;
        int n;
        int off = 0;
        while (len > 0) {
            n = in.read(b, off, len);
            if (n == -1)
                throw new EOFException();
            off += n;
            len -= n;
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        return readToByteArray(input, /*initialCapacity*/10240);
    }

    /**
     * Reads to the end and closes in. initialCapacity is the output buffer's starting size.
     */
    public static byte[] readToByteArray(InputStream in, long initialCapacity) throws IOException {
        // initialCapacity is cast to int and only sizes the first buffer, which grows as needed.
        final ByteArrayOutputStream out = new ByteArrayOutputStream((int) initialCapacity);
        byte[] b = new byte[8192]; // 8k read buffer
        int r;
        while ((r = in.read(b)) != -1)
            out.write(b, 0, r);
        // The stream is closed only after a normal end, so an IOException from read leaves it
        // open.
        in.close();
        return out.toByteArray();
    }
}
