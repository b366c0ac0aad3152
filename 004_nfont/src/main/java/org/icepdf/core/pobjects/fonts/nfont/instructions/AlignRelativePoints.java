package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The ALIGNRP[] (Align to Reference Point) (0x3C)</p>
 * <p>Aligns each point popped from the stack (in zone zp1) with the reference point rp0
 * (in zone zp0), moving it along the freedom vector.
 */
final class AlignRelativePoints extends BaseInstruction {

    AlignRelativePoints(int opCode, String name) {
        super(0x3C, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {

        int loopCounter = in.getLoopCount();
        for (int i = 0; i < loopCounter; i++) {
            int point = stack.pop();
            // get co-ordinates for rp0
            int refPCoordX = outline.getXCoord(in.zp0, in.rp0);
            int refPCoordY = outline.getYCoord(in.zp0, in.rp0);
            // convert to projection
            int refCoord = HintingUtils.project(in.getProjectionVector(), refPCoordX, refPCoordY);
            // current point co-ordinates
            float installXCoord = outline.getXCoord(in.zp1, point);
            float installYCoord = outline.getYCoord(in.zp1, point);
            // convert to current projection
            int currentCoord = HintingUtils.project(in.getProjectionVector(), installXCoord, installYCoord);
            // get distance and attempt to move point to the new location
            int dist = refCoord - currentCoord;
            Point2D.Float moveVector = HintingUtils.freedomMovement(dist, in);
            // move the point along the freedom vector
            installXCoord += moveVector.x;
            installYCoord += moveVector.y;
            // give the new location to the glyph outline
            outline.setXCoordRounded(in.zp1, point, installXCoord);
            outline.setYCoordRounded(in.zp1, point, installYCoord);
            // set the state
            if (in.getFreedomVector().x != 0) {
                outline.setXTouched(in.zp1, point, true);
            }
            if (in.getFreedomVector().y != 0) {
                outline.setYTouched(in.zp1, point, true);
            }

        }
        // reset loop counter for next pass
        in.setLoopCount(1);
        return programCounter;
    }
}
