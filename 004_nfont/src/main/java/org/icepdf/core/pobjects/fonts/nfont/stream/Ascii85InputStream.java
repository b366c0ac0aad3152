/*
 * Decodes an ASCII85 (base-85) text stream from the wrapped input into bytes, one group at a time.
 * read() takes five printable characters, or a single 'z', and folds them into tuple, then hands
 * out its bytes from high to low. n holds the shift of the next byte still waiting in tuple, and
 * -8 means none is left. read(byte[],int,int) calls read() and copies three waiting bytes at once
 * when it can. The "~>" marker or the end of input sets eof.
 */
package org.icepdf.core.pobjects.fonts.nfont.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Ascii85InputStream extends FilterInputStream {

    private boolean eof = false;
    private long tuple = 0;
    /**
     * Holds only 16, 8, 0 or -8, which is checked at the end of read().
     */
    private int n = -8;

    public Ascii85InputStream(InputStream in) {
        super(in);
    }

    public final int read(byte[] buf, int off, int len) throws IOException {
        if (buf == null || off < 0 || len < 0 || len + off > buf.length)
            throw new IllegalArgumentException();
        if (eof && n < 0)
            return -1;
        final int end = Math.min(len, buf.length - off) + off;
        for (int i = off, ch; i < end; i++) {
            // With n at 16, the group's first byte is already out, so the other three come from
            // shifts 16, 8 and 0. "i + 3 < end" keeps all three inside the range, and i += 2 plus
            // the loop's i++ moves past them.
            if (n == 16 && i + 3 < end) {
                buf[i] = (byte) (tuple >> 16);
                buf[i + 1] = (byte) (tuple >> 8);
                buf[i + 2] = (byte) tuple;
                n = -8;
                i += 2;
            } else if ((ch = read()) == -1)
                return i - off;
            else
                buf[i] = (byte) ch;
        }
        return len;
    }

    public final int read() throws IOException {
        int ch, result = 0;
        if (n < 0) {
            if (eof)
                result = -1;
            else {
                // Characters outside 0x21 to 0x7E, such as whitespace, are skipped, and any code
                // of 128 or more throws.
                while ((ch = in.read()) != -1 && (((ch < 0x21 || ch > 0x7e)))) {
                    if (ch >= 128)
                        throw new IllegalStateException();
                }
                if (ch == -1 || ch == '~') { // we reached the end of the stream
                    eof = true;
                    if (ch == '~') {
                        if ((ch = in.read()) != '>')
                            throw new IllegalStateException(String.valueOf(ch));
                    }
                    result = -1;
                } else if (ch == 'z') {
                    tuple = 0;
                    // 'z' stands for four zero bytes: this call returns the first one, and n at 16
                    // lets the next three calls return the rest from tuple.
                    n = 16;
                    result = 0;
                } else {
                    tuple = ch - 0x21;
                    n = -8;
                    for (int i = 1; i < 5; i++) {
                        while ((ch = in.read()) != -1 && (ch < 0x21 || ch > 0x7e))
                            ;
                        // An early "~>" closes a short group. With i characters read, the missing
                        // digits are padded with 84, the largest digit, and tuple is shifted right
                        // by (5 - i) * 8 bits, which leaves i - 1 bytes. Example: two characters
                        // give i = 2, a shift of 24 and n = 0, so one byte is returned.
                        if (ch == '~') {
                            if ((ch = in.read()) != '>')
                                throw new IllegalStateException(String.valueOf(ch));
                            for (int k = i; k < 5; k++) {
                                tuple = tuple * 85 + 0x54;
                            }
                            tuple >>= (5 - i) << 3;
                            eof = true;
                            break;
                        }
                        tuple = tuple * 85 + (ch - 0x21);
                        n += 8;
                    }
                    // n stays -8 only when a single character came before "~>", and one character
                    // cannot encode a byte.
                    if (n < 0)
                        throw new IllegalStateException(String.valueOf(ch));
                    // After a full group n is 24, so this returns the top byte and leaves n at 16.
                    result = (int) (tuple >> n) & 0xff;
                    n -= 8;
                }
            }
        } else {
            result = (int) (tuple >> n) & 0xff;
            n -= 8;
        }
        if (n != 16 && n != 8 && n != 0 && n != -8)
            throw new IllegalStateException();
        if (result < -1 || result > 255)
            throw new IllegalStateException();
        return result;
    }

    public final boolean markSupported() {
        return false;
    }
}
