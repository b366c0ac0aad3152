package it.ralvanex.ca.utils;

/**
 * Array helpers.
 */
public class Arrays {

    /**
     * Copy of original from index from (included) to index to (excluded).
     */
    public static byte[] copyOfRange(byte[] original, int from, int to) {
        return java.util.Arrays.copyOfRange(original, from, to);
    }
}
