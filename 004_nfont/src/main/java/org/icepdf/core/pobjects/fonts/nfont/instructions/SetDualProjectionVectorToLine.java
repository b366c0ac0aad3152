package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * SDPVTL: [a] Set Dual Projection Vector To Line
 * 0: SDPVTL[0] (parallel) points
 * 1: SDPVTL[1] (perpendicular) from the first point
 */
final class SetDualProjectionVectorToLine extends BaseInstruction {

    SetDualProjectionVectorToLine(int byteCode, String instructionName) {
        // Always registers under opcode 0x86.
        super(0x86, instructionName);
    }

    @Override
    public final int execute(HintingState hs, GlyphOutline glyph, int[] program, int programCounter,
                             IntStack stack, GraphicsState gs) {
        // p1 is on top of the stack, so it was the last pushed.
        int p1 = stack.pop();    // first point
        int p2 = stack.pop();    // second point

        /**
         * Get the realized x,y coordinate of the first point.
         */
        int px1 = glyph.getXCoord(gs.zp2, p1);
        int py1 = glyph.getYCoord(gs.zp2, p1);

        int px2 = glyph.getXCoord(gs.zp1, p2);
        int py2 = glyph.getYCoord(gs.zp1, p2);

        // Zone numbers offset by 2 address the original outline, matching the comments on the
        // neighbouring reads.
        int px1o = glyph.getXCoord(2 + gs.zp2, p1);
        int py1o = glyph.getYCoord(2 + gs.zp2, p1);

        /**
         * Get the original x,y coordinate of the second point.
         */
        int px2o = glyph.getXCoord(2 + gs.zp1, p2);
        int py2o = glyph.getYCoord(2 + gs.zp1, p2);

        /**
         * Create the vectors between the two points.
         */
        double x1 = HintingUtils.toDouble(px1 - px2);
        // Both differences point from p2 to p1. For example, p1 at (10,0) and p2 at (4,0) give
        // (6,0) before conversion, and (1,0) after normalizing.
        double y1 = HintingUtils.toDouble(py1 - py2);

        double x2 = HintingUtils.toDouble(px1o - px2o);
        double y2 = HintingUtils.toDouble(py1o - py2o);

        /**
         * Normalize the vector and set the projection vector.
         */
        double len = Math.sqrt((x1 * x1) + (y1 * y1));
        // If the two points coincide, the length is 0 and the divisions below give NaN components.
        double len2 = Math.sqrt((x2 * x2) + (y2 * y2));

        double nx1 = x1 / len;
        double ny1 = y1 / len;

        double nx2 = x2 / len2;
        double ny2 = y2 / len2;

        Point2D.Float vx1 = new Point2D.Float((float) nx1, (float) ny1);
        gs.setProjectionVector(vx1);

        Point2D.Float vx2 = new Point2D.Float((float) nx2, (float) ny2);
        gs.setDualProjectionVector(vx2);

        return programCounter;
    }
}
