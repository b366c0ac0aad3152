/*
 * Moves one glyph point to where two lines cross. It pops the endpoint indices of line A and line
 * B, then the index of the point to move. Line A is read from zone zp0 and line B from zone zp1.
 * The crossing is found with the determinant form of the line-intersection formula, and the point
 * in zone zp2 is set to that crossing, rounded. The program counter is returned unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The ISECT[](0x0F) nfont virtual machine instruction definition. Moves a point to the
 * intersection of two lines.</p>
 */
final class IntersectLines extends BaseInstruction {

    IntersectLines(int opCode, String name) {
        super(0x0F, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        // Pop order is both ends of line A, then both ends of line B, then the target point, which
        // was pushed first.
        int a0 = stack.pop();
        int a1 = stack.pop();
        int b0 = stack.pop();
        int b1 = stack.pop();
        int point = stack.pop();

        // Both ends of line A come from zp0 and both ends of line B from zp1, so each line keeps
        // to one zone.
        Point2D.Float pA0 = HintingUtils.getPoint(outline, in.zp0, a0);
        Point2D.Float pA1 = HintingUtils.getPoint(outline, in.zp0, a1);
        Point2D.Float pB0 = HintingUtils.getPoint(outline, in.zp1, b0);
        Point2D.Float pB1 = HintingUtils.getPoint(outline, in.zp1, b1);

        // line intersection
        // x co-ordinate of the intersection
        Float xIntercept = ((((pA0.x * pA1.y) - (pA0.y * pA1.x)) * (pB0.x - pB1.x))
                - ((pA0.x - pA1.x) * ((pB0.x * pB1.y) - (pB0.y * pB1.x)))
        ) /
                (((pA0.x - pA1.x) * (pB0.y - pB1.y)) -
                        ((pA0.y - pA1.y) * (pB0.x - pB1.x)));

        // y co-ordinate of the intersection
        Float yIntercept = ((((pA0.x * pA1.y) - (pA0.y * pA1.x)) * (pB0.y - pB1.y))
                - ((pA0.y - pA1.y) * ((pB0.x * pB1.y) - (pB0.y * pB1.x)))
        ) /
                (((pA0.x - pA1.x) * (pB0.y - pB1.y)) -
                        ((pA0.y - pA1.y) * (pB0.x - pB1.x)));

        // For example, A from (0,0) to (2,2) and B from (0,2) to (2,0) give -8 over -8 on each
        // axis, so the point lands at (1,1).
        outline.setXCoordRounded(in.zp2, point, xIntercept);
        outline.setYCoordRounded(in.zp2, point, yIntercept);

        return programCounter;
    }

}
