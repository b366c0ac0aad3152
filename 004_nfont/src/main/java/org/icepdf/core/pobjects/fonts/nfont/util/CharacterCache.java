package org.icepdf.core.pobjects.fonts.nfont.util;

public final class CharacterCache {
    /**
     * One shared instance for each char 0..255.
     */
    private static Character[] characterCache = new Character[256];

    static {
        for (int i = 0, len = characterCache.length; i < len; i++) {
            characterCache[i] = new Character((char) i);
        }
    }

    private CharacterCache() {
    }

    /**
     * Returns true if the given char is included in
     * the ranges: 0-9, a-f or A-F.
     *
     * @return true if the char ch is a hexadecimal digit, otherwise false
     */
    public static boolean isHexDigit(int ch) {
        // Only ASCII hex digits match. Taking an int lets -1 and other non-char values simply
        // return false.
        return (ch >= '0' && ch <= '9') ||
                (ch >= 'a' && ch <= 'f') ||
                (ch >= 'A' && ch <= 'F');
    }

    /**
     * Returns the cached character for the given char, if
     * in the range [0..256[, otherwise it will instantiate
     * <pre>return new Character(char)</pre>
     * and return it.
     *
     * @param c the char value that want to return as a Character.
     * @return a Character value containing the specified char.
     */
    public static Character cachedCharacter(char c) {
        // char is unsigned, so any c below 256 is a valid index. Only those values give the same
        // instance each time, so identity comparison holds only in that range.
        return c < characterCache.length ? characterCache[c] : new Character(c);
    }
}
