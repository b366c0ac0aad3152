package org.icepdf.core.pobjects.fonts.nfont.util;

import java.lang.reflect.Array;
import java.util.Comparator;

/**
 * Utility static methods for general array operations.
 *
 * <p>Groups copy, resize, search, ordering check and
 * fill operations on arrays.</p>
 */
public final class ArrayUtils {
    /**
     * Holds only static helpers, so no instances are made.
     */
    private ArrayUtils() {
    }

    /**
     * Returns range as a copy of the byte array, bytes[offset..offset+len[
     *
     * @param bytes  the original byte array
     * @param from the begin index of offset
     * @param len  number of bytes to copy
     * @return a copy of the range bytes[offset..offset+len[
     */
    public static byte[] copyBytesRange(byte[] bytes, int from, int len) {
        byte[] result = new byte[len];
        // The result always has len elements. If the range runs past the end, only the available
        // bytes are copied and the rest stay zero. For example, length 10, from 8, len 5 copies 2
        // bytes and leaves result[2..4] at 0. from must not exceed bytes.length, or the copy
        // length goes negative and arraycopy throws.
        System.arraycopy(bytes, from, result, 0, Math.min(len, bytes.length - from));
        return result;
    }

    /**
     * Returns range as a copy of the char array, chars[offset..offset+len[
     *
     * @param chars  the original char array
     * @param from the begin index of offset
     * @param len  number of chars to copy
     * @return a copy of the range chars[offset..offset+len[
     */
    private static char[] copyCharsRange(char[] chars, int from, int len) {
        char[] result = new char[len];
        System.arraycopy(chars, from, result, 0, Math.min(len, chars.length - from));
        return result;
    }

    /**
     * Returns range as a copy of the int array, ints[offset..offset+len[
     *
     * @param ints   the original int array
     * @param from the begin index of offset
     * @param len  number of ints to copy
     * @return a copy of the range ints[offset..offset+len[
     */
    private static int[] copyIntsRange(int[] ints, int from, int len) {
        int[] result = new int[len];
        // Same clipping as copyBytesRange: missing tail ints stay 0, and from must not exceed
        // ints.length.
        System.arraycopy(ints, from, result, 0, Math.min(len, ints.length - from));
        return result;
    }

    /**
     * Returns a new array of 229 elements holding a copy of the first
     * elements of strs. The from and len arguments are not used.
     *
     * @param strs  the original String array
     * @param from unused
     * @param len  unused
     * @return a 229 element copy of the start of strs
     */
    public static String[] copyFirstStrings(String[] strs, int from, int len) {
        // The size is fixed whatever the input. Shorter input leaves trailing nulls, and longer
        // input is cut, so 300 strings keep only the first 229.
        String[] result = new String[229];
        System.arraycopy(strs, 0, result, 0, Math.min(229, strs.length));
        return result;
    }

    /**
     * Returns a new array of len elements holding a copy of at most the
     * first 256 elements of os. The from argument is not used.
     *
     * @param os    the original Object array
     * @param from unused
     * @param len  length of the returned array
     * @return a copy of the start of os
     */
    public static Object[] copyObjectsBounded(Object[] os, int from, int len) {
        Object[] result = new Object[len];
        // At most 256 elements are copied, and os must hold at least min(len, 256) of them. For
        // example, len 300 copies 256 and leaves the last 44 null.
        System.arraycopy(os, 0, result, 0, Math.min(len, 256));
        return result;
    }

    /**
     * Resizes the given array to newLength number of elements.
     *
     * @param bytes      the array to resize.
     * @param newLength the new number of elements of the array.
     * @return a new array based on bytes resized to newLength.
     */
    private static byte[] resizeBytes(byte[] bytes, int newLength) {
        // Zero is accepted and gives an empty array; only negative lengths are rejected.
        if (newLength < 0) {
            throw new IllegalArgumentException("newlength must be > 0 ");
        }

        byte[] result;
        // A null input gives a fresh zero-filled array rather than an exception.
        if (bytes == null) {
            result = new byte[newLength];
        } else if (bytes.length == newLength) {
            // The same instance is returned, not a copy, so writes to the result also change the
            // caller's array.
            result = bytes;
        } else {
            result = new byte[newLength];
            // Shrinking drops the tail and growing pads with zeros, e.g. length 3 to 5 adds two 0
            // entries.
            System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, newLength));
        }
        return result;
    }

    /**
     * Resizes the given array to newLength number of elements.
     *
     * @param shorts     the array to resize.
     * @param newLength the new number of elements of the array.
     * @return a new array based on shorts resized to newLength.
     */
    private static short[] resizeShorts(short[] shorts, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException("newlength must be > 0 ");
        }

        short[] result;
        if (shorts == null) {
            result = new short[newLength];
        } else if (shorts.length == newLength) {
            // Returns the caller's own array when the length already matches.
            result = shorts;
        } else {
            result = new short[newLength];
            System.arraycopy(shorts, 0, result, 0, Math.min(shorts.length, newLength));
        }
        return result;
    }

    /**
     * Resizes the given array to newLength number of elements.
     *
     * @param chars      the array to resize.
     * @param newLength the new number of elements of the array.
     * @return a new array based on chars resized to newLength.
     */
    private static char[] resizeChars(char[] chars, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException("newlength must be > 0 ");
        }

        char[] result;
        if (chars == null) {
            result = new char[newLength];
        } else if (chars.length == newLength) {
            // Returns the caller's own array when the length already matches.
            result = chars;
        } else {
            result = new char[newLength];
            System.arraycopy(chars, 0, result, 0, Math.min(chars.length, newLength));
        }

        return result;
    }

    /**
     * Resizes the given array to newLength number of elements.
     *
     * @param ints      the array to resize.
     * @param newLength the new number of elements of the array.
     * @return a new array based on ints resized to newLength.
     */
    public static int[] resizeInts(int[] ints, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException("newlength must be > 0 ");
        }

        int[] result;
        // ints must not be null, because there is no null branch here. An equal length returns the
        // caller's own array.
        if (ints.length == newLength) {
            result = ints;
        } else {
            result = new int[newLength];
            System.arraycopy(ints, 0, result, 0, Math.min(ints.length, newLength));
        }
        return result;
    }

    /**
     * Resizes the given array to newLength number of elements.
     *
     * @param longs      the array to resize.
     * @param newLength the new number of elements of the array.
     * @return a new array based on longs resized to newLength.
     */
    private static long[] resizeLongs(long[] longs, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException("newlength must be > 0 ");
        }
        long[] result;
        if (longs == null) {
            result = new long[newLength];
        } else if (longs.length == newLength) {
            // Returns the caller's own array when the length already matches.
            result = longs;
        } else {
            result = new long[newLength];
            System.arraycopy(longs, 0, result, 0, Math.min(longs.length, newLength));
        }
        return result;
    }

    /**
     * Resizes the given array to newLength number of elements.
     *
     * @param floats     the array to resize.
     * @param newLength the new number of elements of the array.
     * @return a new array based on floats resized to newLength.
     */
    private static float[] resizeFloats(float[] floats, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException("newlength must be > 0 ");
        }
        float[] result;
        if (floats == null) {
            result = new float[newLength];
        } else if (floats.length == newLength) {
            // Returns the caller's own array when the length already matches.
            result = floats;
        } else {
            result = new float[newLength];
            System.arraycopy(floats, 0, result, 0, Math.min(floats.length, newLength));
        }
        return result;
    }

    /**
     * Resizes the given array to newLength number of elements.
     *
     * @param strings    the array to resize.
     * @param newLength the new number of elements of the array.
     * @return a new array based on strings resized to newLength.
     */
    private static String[] resizeStrings(String[] strings, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException("newlength must be > 0 ");
        }
        String[] result;
        if (strings == null) {
            result = new String[newLength];
        } else if (strings.length == newLength) {
            // Returns the caller's own array when the length already matches.
            result = strings;
        } else {
            result = new String[newLength];
            System.arraycopy(strings, 0, result, 0, Math.min(strings.length, newLength));
        }
        return result;
    }

    /**
     * Resizes the given array to newlength number of elements.
     *
     * @param objects   the array to resize.
     * @param newlength the new number of elements of the array.
     * @return a new array based on objects resized to newlength.
     */
    public static Object[] resizeObjects(Object[] objects, int newlength) {
        if (newlength < 0) {
            throw new IllegalArgumentException("newlength must be > 0 ");
        }
        Object[] result;
        if (objects == null) {
            // With no source array to take a type from, the result is a plain Object[].
            result = new Object[newlength];
        } else if (objects.length == newlength) {
            result = objects;
        } else {
            // Uses the source's runtime component type, so a String[] in gives a String[] out that
            // callers can cast back.
            result = (Object[]) Array.newInstance(objects.getClass().getComponentType(), newlength);
            System.arraycopy(objects, 0, result, 0, Math.min(objects.length, newlength));
        }
        return result;
    }

    /**
     * Concatenates two arrays into one.
     *
     * @param a the first array part.
     * @param b the second array part.
     * @return an array with a's elements followed by b's elements.
     */
    private static Object[] concatObjects(Object[] a, Object[] b) {
        // getSuperclass() of any array class is Object, so the result is always a plain Object[]
        // of a.length + b.length elements.
        Object[] result = (Object[]) Array.newInstance(a.getClass().getSuperclass(), a.length + b.length);
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Returns the index of the first occurrence of object b in a,
     * comparing the two with equals() or -1 if no match is found.
     *
     * @param a the objects to search in.
     * @param b the object to search for.
     * @return the index of the first occurrence in the given array a of the object b.
     */
    public static int indexOfObject(Object[] a, Object b) {
        // Null arguments are rejected. Null elements inside a are fine, since b.equals(null) is
        // false.
        if (a == null || b == null) {
            throw new IllegalArgumentException("a or b can not be null");
        }
        for (int i = 0, len = a.length; i < len; i++) {
            // Uses b's equals, so the search object's notion of equality decides the match.
            if (b.equals(a[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first occurrence of element 'element' in the byte array
     * 'array' or -1 if no match is found.
     *
     * @param array   the array to search in.
     * @param element the element to search for.
     * @return the index of the first occurrence in the given array of the element.
     */
    private static int indexOfByte(byte[] array, byte element) {
        // A null array counts as "not found" instead of throwing.
        if (array == null) {
            return -1;
        }
        for (int i = 0, len = array.length; i < len; i++) {
            if (element == array[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first occurrence of element 'element' in the int array
     * 'array' or -1 if no match is found.
     *
     * @param array   the array to search in.
     * @param element the element to search for.
     * @return the index of the first occurrence in the given array of the element.
     */
    public static int indexOfInt(int[] array, int element) {
        if (array == null) {
            return -1;
        }
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] == element) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first index of a byte array b, inside a.
     *
     * @param a the array to search in.
     * @param b the array to search for.
     * @return -1 if not found, otherwise the index position
     * of the sequence b[0..n] in the array a.
     */
    public static int indexOfSequence(byte[] a, byte[] b) {
        // a must not be null here, because a.length is read before any check.
        return indexOfSequenceInRange(a, b, 0, a.length);
    }

    /**
     * Returns the first index of a byte array b, inside a[cursor; a.length].
     *
     * @param a      the array to search in.
     * @param b      the array to search for.
     * @param cursor the cursor position.
     * @return -1 if not found, otherwise the index position
     * of the sequence b[0..n] in the array a.
     */
    private static int indexOfSequenceFrom(byte[] a, byte[] b, int cursor) {
        return indexOfSequenceInRange(a, b, cursor, a.length);
    }

    /**
     * Returns the first index of a byte array b, inside a[cursor, maxLength[.
     *
     * @param a         the array to search in.
     * @param b         the array to search for.
     * @param cursor    the cursor position.
     * @param maxLength the end index (exclusive) that can be read from array a.
     * @return -1 if not found, otherwise the index position
     * of the sequence b[0..n] in the array a.
     */
    private static int indexOfSequenceInRange(byte[] a, byte[] b, int cursor, int maxLength) {
        // The end bound is clipped to a.length. The last start tried is actual_len - b.length, so
        // a[i + j] never passes the end. For example, a of 10, b of 3 and maxLength 20 tries
        // starts up to 7.
        int actual_len = Math.min(maxLength, a.length);
        if (a == null || b == null || actual_len < b.length) {
            return -1;
        }
        // b must hold at least one element for this read.
        byte b0 = b[0];
        for (int i = cursor, length = actual_len - b.length; i <= length; i++) {
            if (b0 == a[i]) {
                boolean match = true;
                for (int j = 1, len = b.length; j < len; j++) {
                    if (b[j] != a[i + j]) {
                        match = false;
                        break;
                    }
                }
                if (match) return i;
            }
        }
        return -1;
    }

    /**
     * Returns the last index of a byte array b, inside a.
     *
     * @param a the array to search in.
     * @param b the array to search for.
     * @return -1 if not found, otherwise the last index position
     * of the sequence b[] in the array a.
     */
    public static int lastIndexOfSequence(byte[] a, byte[] b) {
        if (a == null || b == null || b.length == 0) {
            return -1;
        }
        byte b0 = b[0];
        // Scans start positions from the right, so the last match wins. If b is longer than a, the
        // loop never runs and -1 is returned.
        for (int i = a.length - b.length; i >= 0; i--) {
            if (a[i] == b0) {
                boolean match = true;
                for (int j = 1, len = b.length; j < len; j++) {
                    if (b[j] != a[i + j]) {
                        match = false;
                        break;
                    }
                }
                if (match) return i;
            }
        }
        return -1;
    }

    /**
     * Returns true if the array fragment a[aOffset..aOffset+length[ is the same fragment
     * in array b[bOffset..bOffset+length[.
     *
     * @param a       the first array.
     * @param aOffset the first offset index.
     * @param b       the second array.
     * @param bOffset the second offset index.
     * @param length  the number of bytes to compare.
     * @return true if both arrays match [aOffset..aOffset+length[ matches [bOffset..bOffset+length[.
     * @throws IllegalArgumentException if a range exceeds its array.
     */
    private static boolean regionMatches(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        // The same reference, including two nulls, matches before any range check.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Both ranges are checked up front, so the loop below never reads past either array end.
        if (aOffset + length > a.length || bOffset + length > b.length) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < length; i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if, for every consecutive pair of elements in the array, the left
     * element according to compareTo(..) is less than or equal to the right, otherwise false.
     *
     * @return true if the given array of comparable objects is sorted, otherwise false.
     */
    private static boolean isSortedNatural(Object[] a) {
        // Null, empty and one-element arrays count as sorted.
        if (a != null) {
            for (int i = 0, length = a.length - 1; i < length; i++) {
                // Every element must be Comparable and non-null, otherwise the cast or the call
                // throws.
                if (((Comparable) a[i]).compareTo(a[i + 1]) > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true if, for every consecutive pair of elements in the array a, the value of
     * <pre>comparator.compare(a[i], a[i+1])</pre> is less than or equal to 0. Otherwise
     * the method returns false.
     *
     * @return true if the given array of objects is sorted, otherwise false.
     */
    private static boolean isSortedWith(Object[] a, Comparator comparator) {
        if (a != null) {
            for (int i = 0, length = a.length - 1; i < length; i++) {
                // Equal neighbours (compare returns 0) still count as sorted.
                if (comparator.compare(a[i], a[i + 1]) > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true if, for every consecutive pair of elements in the array, the left element
     * is less than or equal to the right, otherwise false.
     *
     * @return true if the given array of int is sorted, otherwise false.
     */
    private static boolean isSortedInts(int[] a) {
        if (a != null) {
            for (int i = 0, length = a.length - 1; i < length; i++) {
                if (a[i] > a[i + 1]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fills the given array with a[i] = i;
     *
     * @return The input array a;
     */
    private static int[] fillIdentityInts(int[] a) {
        for (int i = 0, length = a.length; i < length; i++) {
            a[i] = i;
        }
        return a;
    }

    /**
     * Fills the given array with a[i] = i;
     *
     * @return The input array a;
     */
    public static char[] fillIdentityChars(char[] a) {
        for (int i = 0, length = a.length; i < length; i++) {
            // Indices past 65535 wrap around in the char cast.
            a[i] = (char) i;
        }
        return a;
    }

    /**
     * Fills the given array with a[i] = i;
     *
     * @return The input array a;
     */
    private static byte[] fillIdentityBytes(byte[] a) {
        for (int i = 0, length = a.length; i < length; i++) {
            // The byte cast wraps, so index 128 stores -128, 255 stores -1 and 256 stores 0.
            a[i] = (byte) i;
        }
        return a;
    }

}
