package org.icepdf.core.pobjects.fonts.nfont.util;

/**
 * Conversions between int values and four char code strings.
 */
public final class FourCharCodes {
    private FourCharCodes() {
    }

    /**
     * Returns the four char code String representation of a integer value.
     * @return the four char code String representation of a integer value.
     */
    public static String toFourCharString(int value) {
        char[] chars = new char[4];
        // The unsigned shift keeps the top byte from sign-extending, and the lower bytes are
        // masked. For example, 0x41424344 gives "ABCD".
        chars[0] = (char) (value >>> 24);
        chars[1] = (char) ((value >> 16) & 0xff);
        chars[2] = (char) ((value >> 8) & 0xff);
        chars[3] = (char) (value & 0xff);
        return new String(chars);
    }

    /**
     * Returns the four char code integer representation of a String value. If the
     * string's length is less than four, spaces are appended to the right side of
     * the code. If the string is null, IllegalArgumentException is thrown.
     * @return the four char code integer representation of the string value.
     */
    public static int fourCharCode(String fourcc) {
        if (fourcc == null) throw new IllegalArgumentException();
        int value = 0;
        int len = fourcc != null ? fourcc.length() : 0;
        for (int i = 0; i < 4; i++) {
            // Each char takes 8 bits and missing chars become spaces, so "AB" gives 0x41422020. A
            // char above 0xFF overlaps the neighbouring byte.
            value = (value << 8) | (i < len ? fourcc.charAt(i) : ' ');
        }
        return value;
    }
}
