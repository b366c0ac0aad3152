/*
 * Caches pre-rendered ARGB bitmaps of glyphs for one font and device transform, so that a glyph is
 * drawn once and then reused. create builds a cache only for unsheared fonts whose scaled size is
 * at most 24 on both axes; otherwise it returns a shared instance that has no storage. Each bitmap
 * is a cell sized from the font's maximum character bounds, stored by glyph number in an array or,
 * for large glyph ranges, in a map. When a cached glyph is asked for in a different colour, its
 * pixels are recoloured in place through one reusable pixel buffer.
 */
package org.icepdf.core.pobjects.fonts.nfont;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import org.icepdf.core.pobjects.fonts.nfont.util.GlyphKey;

public final class GlyphImageCache {

    /**
     * Returned by create for fonts it won't cache; it is built with no transform, cell or glyph
     * storage.
     */
    private static GlyphImageCache fallback = new GlyphImageCache();

    private static Color nullColor = new Color(0, 0, 0, 0);
    private static Color sharedColor;

    private static final int RGB_MASK = 0x00FFFFFF;
    private static final int ALPHA_MASK = 0xFF000000;

    /**
     * Fonts whose highest glyph number is below this use an array indexed directly by glyph
     * number.
     */
    private static final int MAX_ARRAY_GLYPHS = 500;

    private BufferedImage[] glyphImages;
    private Map glyphMap;

    private AffineTransform transform;
    private double originX;
    private double originY;
    private int cellWidth;
    private int cellHeight;

    /**
     * Holds exactly cellWidth*cellHeight pixels and is reused on every recolouring, so no array is
     * allocated per call.
     */
    private int pixelBuffer[];
    private Color color = Color.black;

    private GlyphImageCache() {
        originX = originY = 0.0;
    }

    private GlyphImageCache(NFont font,
            AffineTransform deviceTransform) {

        float size = font.getSize();

        // A glyph point is scaled by the point size, then mapped by the font transform, then by
        // the device transform.
        transform = new AffineTransform(deviceTransform);
        transform.concatenate(font.getTransform());
        transform.scale(size, size);

        Rectangle2D lbounds = font.getMaxCharBounds();

        originX = Math.floor(lbounds.getX());
        originY = Math.floor(lbounds.getY());

        // Flooring the origin and adding one to the ceiled extent covers the fraction the floor
        // dropped. For example, x=-0.4 and width 10.2 give originX -1 and cellWidth 12.
        cellWidth = (int) Math.ceil(lbounds.getWidth()) + 1;
        cellHeight = (int) Math.ceil(lbounds.getHeight()) + 1;

        pixelBuffer = new int[cellWidth * cellHeight];

        int maxGlyphNum = font.getMaxGlyphNum();

        // small glyph ranges are cached in an array, larger ones in a map
        if (maxGlyphNum < MAX_ARRAY_GLYPHS) {
            // One extra slot makes the highest glyph number a valid index.
            glyphImages = new BufferedImage[maxGlyphNum + 1];
            glyphMap = null;
        } else {
            glyphImages = null;
            glyphMap = new HashMap(100);
        }
    }

    private static GlyphImageCache create(NFont font,
            AffineTransform deviceTransform) {

        AffineTransform T = font.getTransform();
        float size = font.getSize();

        // only unsheared, small fonts are cached as images
        if (T.getShearY() != 0.0 || T.getShearX() != 0.0) {
            return fallback;
        } else if (size * T.getScaleX() > 24 || size * T.getScaleY() > 24) {
            return fallback;
        }

        return new GlyphImageCache(font, deviceTransform);
    }

    private double getOriginX() {
        return originX;
    }

    private double getOriginY() {
        return originY;
    }

    private void setColor(Color c) {
        color = c;
    }

    /**
     * Returns the glyph bitmap in the current colour, rendering and storing it on first use. With
     * array storage, gnum must be at most maxGlyphNum. scale stretches horizontally only and isn't
     * part of the key, so a later call reuses the first bitmap whatever scale it passes.
     */
    private Image renderGlyph(int gnum, Shape gshape, double scale) {

        BufferedImage image = null;
        if (glyphImages != null) {
            image = glyphImages[gnum];
        } else {
            image = (BufferedImage) glyphMap.get(GlyphKey.of(gnum));
        }

        if (image == null) {
            Graphics2D g2d = null;

            image = new BufferedImage(cellWidth, cellHeight,
                    BufferedImage.TYPE_INT_ARGB);
            g2d = (Graphics2D) image.getGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            // Shifting by the negative origin puts the bounds' top-left corner at pixel (0,0), so
            // the glyph lands inside the cell.
            g2d.translate(-originX, -originY);
            g2d.transform(transform);
            g2d.scale(scale, 1);
            g2d.setColor(color);
            g2d.fill(gshape);

            g2d.dispose();

            // the top-left pixel records the colour the glyph was drawn in
            if (image.getRGB(0, 0) == 0x00000000) {
                // An empty corner gets the colour with zero alpha, so it stays invisible but later
                // calls can still compare colours.
                image.setRGB(0, 0, color.getRGB() & RGB_MASK);
            }

            if (glyphImages != null) {
                glyphImages[gnum] = image;
            } else {
                glyphMap.put(GlyphKey.of(gnum), image);
            }
        } else {

            int rgb = color.getRGB() & RGB_MASK;
            int alpha;

            // recolour the cached glyph, keeping each pixel's alpha
            if (rgb != (image.getRGB(0, 0) & RGB_MASK)) {
                int pb[] = pixelBuffer;
                image.getRGB(0, 0, cellWidth, cellHeight, pb, 0, cellWidth);

                for (int i = 0, len = pb.length; i < len; i++) {
                    alpha = pb[i];
                    // Pixels equal to 0 stay empty. Every other pixel keeps its alpha and takes
                    // the new RGB, so 0x80000000 drawn with red 0xFF0000 becomes 0x80FF0000.
                    if (alpha != 0) {
                        alpha &= ALPHA_MASK;
                        pb[i] = alpha | rgb;
                    }
                }
                image.setRGB(0, 0, cellWidth, cellHeight, pb, 0, cellWidth);

                // A corner recorded as black with zero alpha equals 0, so the loop skips it and it
                // is rewritten here with the new colour.
                if (image.getRGB(0, 0) == 0x00000000) {
                    image.setRGB(0, 0, rgb);
                }
            }
        }

        return image;
    }
}
