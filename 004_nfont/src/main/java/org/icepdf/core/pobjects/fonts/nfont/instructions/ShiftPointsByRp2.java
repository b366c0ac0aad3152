/*
 * Implements SHP with rp2: pops as many point indices as the loop count and moves each point in
 * zone zp2 by the distance reference point rp2 in zone zp1 has travelled along the projection
 * vector. That distance is applied along the freedom vector.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * SHP[0]: Shift points by the movement that reference point rp2 in zone zp1 underwent.
 */
final class ShiftPointsByRp2 extends BaseInstruction {

    ShiftPointsByRp2(int byteCode, String instructionName) {
        super(0x32, instructionName);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline glyphOutline,
                             int[] program, int programCounter, IntStack stack,
                             GraphicsState gs) {

        // With a loop count of 3, three point indices are popped, topmost first.
        int counter = gs.getLoopCount();

        for (int i = 0; i < counter; i++) {
            int pop = stack.pop();

            float x = glyphOutline.getXCoord(gs.zp2, pop);
            float y = glyphOutline.getYCoord(gs.zp2, pop);

            // The reference is re-read on every pass, so if a shifted point is rp2 itself in zone
            // zp1, later points follow its updated movement.
            int x1 = glyphOutline.getXCoord(gs.zp1, gs.rp2);
            int y1 = glyphOutline.getYCoord(gs.zp1, gs.rp2);

            int p1 = HintingUtils.projectOntoVector(gs.getProjectionVector(), x1, y1);

            int x2 = glyphOutline.getXCoord(2 + gs.zp1, gs.rp2);
            int y2 = glyphOutline.getYCoord(2 + gs.zp1, gs.rp2);

            int p2 = HintingUtils.projectOntoVector(gs.getProjectionVector(), x2, y2);

            // Projections of 130 now and 100 originally give 30, which distanceToVector turns into
            // an x/y offset.
            int dist = p1 - p2;

            Point2D.Float offset = HintingUtils.distanceToVector(dist, gs);

            x += offset.x;
            y += offset.y;

            // Both coordinates are always written back rounded, but only axes with a non-zero freedom
            // vector component are marked touched.
            glyphOutline.setXCoordRounded(gs.zp2, pop, x);
            glyphOutline.setYCoordRounded(gs.zp2, pop, y);

            boolean modifyX = (gs.getFreedomVector().x != 0);
            boolean modifyY = (gs.getFreedomVector().y != 0);

            if (modifyX) {
                glyphOutline.setXTouched(gs.zp2, pop, true);
            }
            if (modifyY) {
                glyphOutline.setYTouched(gs.zp2, pop, true);
            }
        }
        // Resetting to 1 keeps the count from carrying over to the next instruction that reads it.
        gs.setLoopCount(1);
        return programCounter;
    }

}
