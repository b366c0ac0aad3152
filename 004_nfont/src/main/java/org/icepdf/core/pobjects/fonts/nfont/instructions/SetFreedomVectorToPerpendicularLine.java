package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * SFVTL[1]: Set freedom vector perpendicular to the line between two points.
 */
final class SetFreedomVectorToPerpendicularLine extends BaseInstruction {

    SetFreedomVectorToPerpendicularLine(int byteCode, String instructionName) {
        // Always registers under opcode 0x09.
        super(0x09, instructionName);
    }

    @Override
    public final int execute(HintingState hs, GlyphOutline glyph, int[] program, int programCounter,
                             IntStack stack, GraphicsState gs) {

        // The point on top of the stack is read from zp2, and the one below it from zp1.
        int p1 = stack.pop();    // the second point index
        int p2 = stack.pop();    // the first point index

        // lets get them as currently mapped in the realized contours
        Point2D.Float vector1 = HintingUtils.getPointVector(glyph, gs.zp1, p2);
        Point2D.Float vector2 = HintingUtils.getPointVector(glyph, gs.zp2, p1);

        // create a normalized vector between point a and point b
        Point2D.Float fv = HintingUtils.getLineVector(vector2, vector1);
        // create a vector perpendicular to the normal
        float lineX = fv.x;
        // Mapping (x,y) to (-y,x) turns the line direction 90 degrees counter-clockwise. For
        // example, (1,0) becomes (0,1).
        fv.x = -fv.y;
        fv.y = lineX;
        // This becomes the freedom vector, whose non-zero components decide which axes
        // later instructions mark as touched.
        gs.setFreedomVector(fv);

        return programCounter;
    }

}
