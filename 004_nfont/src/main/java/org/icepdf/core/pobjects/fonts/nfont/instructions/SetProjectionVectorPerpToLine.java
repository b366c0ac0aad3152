package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SETPVTPL: SET PROJECTION VECTOR PERPENDICULAR TO LINE</p>
 */
final class SetProjectionVectorPerpToLine extends BaseInstruction {

    /**
     * Construct Instance
     */
    SetProjectionVectorPerpToLine(final int id, final String instruction) {
        super(0x07, instruction);
    }

    /**
     * Sets both the projection and dual projection vectors to a vector that is
     * perpendicular to a line between the specified points.  The line is
     * p2 - p1 where p1 is the first pop from the stack and p2 is the second.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip,
                            final IntStack iStack, final GraphicsState gs) {
        //1. pop point indexes off the stack.
        int p1 = iStack.pop();
        int p2 = iStack.pop();

        int x2 = go.getXCoord(gs.zp2,p2);
        int y2 = go.getYCoord(gs.zp2,p2);

        int x1 = go.getXCoord(gs.zp1,p1);
        int y1 = go.getYCoord(gs.zp1,p1);

        double dx = HintingUtils.fixedToDouble(x2 - x1);
        double dy = HintingUtils.fixedToDouble(y2 - y1);

        double hyp = Math.sqrt(dx * dx + dy * dy);

        Point2D.Float pvtpl = new Point2D.Float((float) -(dy / hyp), (float) (dx / hyp));

        gs.setProjectionVector(pvtpl);
        gs.setDualProjectionVector(pvtpl);

        return ip;
    }
}
