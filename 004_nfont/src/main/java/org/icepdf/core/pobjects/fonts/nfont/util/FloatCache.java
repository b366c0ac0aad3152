package org.icepdf.core.pobjects.fonts.nfont.util;

/**
 * Utility methods for Float objects.
 * it contains frequently used Float instances.
 */
public final class FloatCache {

    public static final Float ZERO = new Float(0f);
    private static Float ONE = new Float(1.0f);
    /**
     * The right order of magnitude for error tolerance value needs to take in
     * account three facts: - float can not represent every value in R. - simple
     * decimal numbers are not represented with enough precision in IEEE 754 -
     * many errors are cumulative across multiple operations.
     */
    private static float EPSILON = 0.00001f;

    private FloatCache() {
    }

    /**
     * Returns the float value of the string or the default value given if the string
     * is null or cannot be parsed.
     */
    private static float parseFloatOrDefault(String floatValue, float defaultValue) {
        try {
            // A null string gives the default without throwing.
            return floatValue != null ? Float.parseFloat(floatValue) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns a Float for the float value f. Agressively caches the values ZERO, ONE
     * as static instances.
     *
     * @return Returns a Float for the float value f
     */
    public static Float boxFloat(float f) {
        // -0.0f == 0 is true, so negative zero boxes to ZERO. NaN never equals anything, so it
        // always gets a new Float.
        return f == 0 ? ZERO : (f == 1 ? ONE : new Float(f));
    }

}
