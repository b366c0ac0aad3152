package org.icepdf.core.pobjects.fonts.nfont.util;

public final class Clamps {
    private Clamps() {
    }

    /**
     * Clamps the value and returns value if min <= value <= max, otherwise
     * min if value < min or max if value > max.
     */
    private static int clampInt(int min, int value, int max) {
        // Values outside the range snap to the nearer bound, e.g. (0, 12, 10) gives 10.
        return min <= value && value <= max ? value : value < min ? min : max;
    }

    /**
     * Clamps the value to the range [min, max].
     */
    public static long clampLong(long min, long value, long max) {
        // For example, clampLong(5, 3, 10) returns 5.
        return min <= value && value <= max ? value : value < min ? min : max;
    }

    /**
     * Clamps a float to between a min and max value.
     */
    private static float clampFloat(float min, float value, float max) {
        // Math.min and Math.max pass NaN through, so a NaN value is returned unchanged.
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Clamps a double to between a min and max value.
     */
    private static double clampDouble(double min, double value, double max) {
        return Math.max(min, Math.min(value, max));
    }

}
