/*
 * Pops a distance, then as many point indexes as the loop count, moving each point of zone zp2
 * along the freedom vector and marking it touched; the loop count then returns to 1.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SHPIX[] - SHIFT POINT BY THE GIVEN AMOUNT</p>
 */
final class ShiftPixel extends BaseInstruction {

    /**
     * Construct Instance
     */
    ShiftPixel(final int opcode, final String instruction) {
        super(0x38, instruction);
    }

    /**
     * <p>Execute</p>
     *
     * @param h The hint State
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] iBuf, final int ip,
                            final IntStack iStack, GraphicsState gs) {

        int touched = 0;

        // Get the distance from the stack
        int distance = iStack.pop();
        Point2D.Float fDv = gs.getFreedomVector();

        int n = gs.getLoopCount();

        for (int i = 0; i < n; i++) {

            touched = iStack.pop();

            float xy = go.getXCoord(gs.zp2,touched) ;
            float yx = go.getYCoord(gs.zp2,touched) ;

            // With distance 128 and freedom vector (1, 0), xy grows by 128 * 1.0 / 64 = 2.0.
            xy += (distance * (double)fDv.x / 64);
            yx += (distance * (double)fDv.y / 64);

            // Only one axis is written: a nonzero x component takes precedence, so a diagonal
            // freedom vector moves the point in x only and a zero vector moves nothing.
            if (fDv.x != 0) {
                go.setXTouched(gs.zp2, touched,true);
                go.setXCoordRounded(gs.zp2,touched,xy);
            } else if (fDv.y != 0) {
                go.setYTouched(gs.zp2, touched,true);
                go.setYCoordRounded(gs.zp2,touched,yx);
            }
        } //end for

        gs.setLoopCount(1);

        return ip;
    }

}
