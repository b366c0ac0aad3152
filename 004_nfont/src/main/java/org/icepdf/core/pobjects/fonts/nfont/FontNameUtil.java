/*
 * Static helpers that derive font properties from a PostScript-style name: the base name is cut at
 * the first comma and then at the last dash, and the weight is 700 when the name contains "Bold",
 * otherwise 400.
 */
package org.icepdf.core.pobjects.fonts.nfont;

public final class FontNameUtil {

    private static FontNameUtil INSTANCE = new FontNameUtil();

    public static FontNameUtil getInstance() {
        return INSTANCE;
    }

    public static String baseFontName(String postscriptName) {
        int comma, dash;

        String base = postscriptName;

        if ((comma = postscriptName.indexOf(',')) > 0) {
            base = base.substring(0, comma);
        }

        // The dash is searched only in the comma-trimmed text. For example, "Arial-BoldMT,Italic"
        // becomes "Arial-BoldMT" and then "Arial". A separator at index 0 is ignored because both
        // checks need a position above zero.
        if ((dash = base.lastIndexOf('-')) > 0) {
            base = base.substring(0, dash);
        }

        return base;
    }

    public static int fontWeight(String name) {
        int weight = 400;
        if (name.indexOf("Bold") != -1) {
            weight = 700;
        }
        return weight;
    }

    public static int defaultFlags() {
        return 131074;
    }

    public static NFont getDefaultFont() {
        return null;
    }
}
