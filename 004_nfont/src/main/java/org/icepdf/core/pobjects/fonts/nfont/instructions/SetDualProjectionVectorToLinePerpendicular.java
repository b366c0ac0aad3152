package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Set dual projection vector to line perpendicular.
 */
final class SetDualProjectionVectorToLinePerpendicular extends BaseInstruction {

    SetDualProjectionVectorToLinePerpendicular(int byteCode, String instructionName) {
        // Always registers under opcode 0x87.
        super(0x87, instructionName);
    }

    @Override
    public final int execute(HintingState hs, GlyphOutline glyph, int[] program, int programCounter,
                             IntStack stack, GraphicsState gs) {
        // p1 is on top of the stack, so it was the last pushed. p1 is read from zp2 and p2 from
        // zp1.
        int p1 = stack.pop();    // first point
        int p2 = stack.pop();    // second point

        /**
         * Get the realized x,y coordinate of the first point.
         */
        int px1 = glyph.getXCoord(gs.zp2, p1);
        int py1 = glyph.getYCoord(gs.zp2, p1);

        /**
         * Get the realized x,y coordinate of the second point.
         */
        int px2 = glyph.getXCoord(gs.zp1, p2);
        int py2 = glyph.getYCoord(gs.zp1, p2);

        // Zone numbers offset by 2 address the original outline, so x2,y2 below come from unhinted
        // positions.
        int px1o = glyph.getXCoord(2 + gs.zp2, p1);
        int py1o = glyph.getYCoord(2 + gs.zp2, p1);

        /**
         * Get the original x,y coordinate of the second point.
         */
        int px2o = glyph.getXCoord(2 + gs.zp1, p2);
        int py2o = glyph.getYCoord(2 + gs.zp1, p2);

        /**
         * Create a vector between the two realized points.
         */
        double x1 = HintingUtils.toDouble(px1 - px2);
        double y1 = HintingUtils.toDouble(py1 - py2);

        double x2 = HintingUtils.toDouble(px1o - px2o);
        double y2 = HintingUtils.toDouble(py1o - py2o);

        /**
         * Normalize the vector
         */
        double len = Math.sqrt((x1 * x1) + (y1 * y1));
        // If the two points coincide, the length is 0 and the divisions below give NaN components.
        double len2 = Math.sqrt((x2 * x2) + (y2 * y2));

        double nx1 = x1 / len;
        double ny1 = y1 / len;

        double nx2 = x2 / len2;
        double ny2 = y2 / len2;

        /**
         * Set the projection and dual projection vectors perpendicular to the lines.
         */
        Point2D.Float p = new Point2D.Float((float) ny1, (float) -nx1);
        gs.setProjectionVector(p);

        // The dual projection vector is built from the original positions, and the projection vector from
        // the current ones.
        p = new Point2D.Float((float) ny2, (float) -nx2);
        gs.setDualProjectionVector(p);

        return programCounter;
    }

}
