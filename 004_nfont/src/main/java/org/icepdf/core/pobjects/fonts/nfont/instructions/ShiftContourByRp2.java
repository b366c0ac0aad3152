/*
 * Implements SHC with rp2: pops a contour number and measures how far reference point rp2 in zone
 * zp1 has moved along the projection vector. It then adds that movement, turned into an x/y offset
 * along the freedom vector, to the contour's points in zone zp2.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * SHC: Shift all points in contour p that are in zone zp2 by the movement that
 *      the point rp2 in zone zp1 underwent.
 */
final class ShiftContourByRp2 extends BaseInstruction {

    ShiftContourByRp2(int byteCode, String instructionName) {
        super(0x34, instructionName);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline glyphOutline,
                             int[] program, int programCounter, IntStack stack,
                             GraphicsState gs) {

        int pop = stack.pop();

        int[] pts = HintingUtils.getContourPoints(pop, glyphOutline);

        int x1 = glyphOutline.getXCoord(gs.zp1, gs.rp2);
        int y1 = glyphOutline.getYCoord(gs.zp1, gs.rp2);

        // The zone number plus 2 addresses the same point's original coordinates, so the two
        // projections give rp2's movement.
        int x2 = glyphOutline.getXCoord(2 + gs.zp1, gs.rp2);
        int y2 = glyphOutline.getYCoord(2 + gs.zp1, gs.rp2);

        int p1 = HintingUtils.projectOntoVector(gs.getProjectionVector(), x1, y1);
        int p2 = HintingUtils.projectOntoVector(gs.getProjectionVector(), x2, y2);

        // For example, a current projection of 130 and an original one of 100 give 30.
        int dist = p1 - p2;

        Point2D.Float offset = HintingUtils.distanceToVector(dist, gs);

        for (int pt : pts) {
            // Nothing moves when zp1 equals zp2, and rp2 itself is always skipped.
            if ((gs.zp1 == gs.zp2) || (gs.rp2 == pt)) {
                continue;
            }

            float x = glyphOutline.getXCoord(gs.zp2, pt);
            float y = glyphOutline.getYCoord(gs.zp2, pt);

            x += offset.x;
            y += offset.y;

            glyphOutline.setXCoordRounded(gs.zp2, pt, x);
            glyphOutline.setYCoordRounded(gs.zp2, pt, y);
        }

        return programCounter;
    }

}
