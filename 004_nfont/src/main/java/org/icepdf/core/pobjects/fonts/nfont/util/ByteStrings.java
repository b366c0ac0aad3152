package org.icepdf.core.pobjects.fonts.nfont.util;

public final class ByteStrings {
    private ByteStrings() {
    }

    /**
     * Returns the chars of the sequence, each cast to a byte.
     *
     * @return the chars of the sequence cast as bytes.
     */
    private static byte[] toLatin1Bytes(CharSequence seq) {
        if (seq == null) throw new IllegalArgumentException();
        int len;
        byte[] result = new byte[len = seq.length()];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) seq.charAt(i);
        }
        return result;
    }

    /**
     * Returns a Latin-1 representation of the byte array.
     *
     * @return a Latin-1 representation of the byte array.
     * @throws IllegalArgumentException if data is null.
     */
    public static StringBuilder latin1Builder(byte[] data) {
        if (data == null) throw new IllegalArgumentException();
        StringBuilder latin1 = new StringBuilder(data.length);
        for (byte d : data) {
            latin1.append((char) (d & 0xff));
        }
        return latin1;
    }
}
