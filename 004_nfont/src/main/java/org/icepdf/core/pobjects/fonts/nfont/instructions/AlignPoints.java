package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * The ALIGNPTS[] inst (0x27) moves two points to the average current distance between
 * them. Movement restricted by the freedom vector.
 */
final class AlignPoints extends BaseInstruction {

    AlignPoints(int opCode, String name) {
        super(0x27, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {

        int p1 = stack.pop();
        int p2 = stack.pop();
        // get co-ords for p1
        float p1XCoord = outline.getXCoord(in.zp1, p1);
        float p1YCoord = outline.getYCoord(in.zp1, p1);
        // get co-ords for p2
        float p2XCoord = outline.getXCoord(in.zp0, p2);
        float p2YCoord = outline.getYCoord(in.zp0, p2);
        // calculate the projection of the two points onto the projection vector
        int p1ProjectedDistance = HintingUtils.project(in.getProjectionVector(), p1XCoord, p1YCoord);
        int p2ProjectedDistance = HintingUtils.project(in.getProjectionVector(), p2XCoord, p2YCoord);
        // get the avragae distance
        int avragePCoord = (p1ProjectedDistance + p2ProjectedDistance) / 2;
        // move each point to the new co-ord
        int dist = avragePCoord - p1ProjectedDistance;
        Point2D.Float moveVector = HintingUtils.freedomMovement(dist, in);

        int newXP1Value = Math.round(p1XCoord + moveVector.x);
        int newYP1Value = Math.round(p1YCoord + moveVector.y);
        int newXP0Value = Math.round(p2XCoord - moveVector.x);
        int newYP0Value = Math.round(p2YCoord - moveVector.y);

        // perform action
        if (in.getFreedomVector().x != 0) {
            outline.setXTouched(in.zp1, p1, true);
            outline.setXTouched(in.zp0, p2, true);
            // update outline
            outline.setXCoord(in.zp1, p1, newXP1Value);
            outline.setXCoord(in.zp0, p2, newXP0Value);
        }
        if (in.getFreedomVector().y != 0) {
            outline.setYTouched(in.zp1, p1, true);
            outline.setYTouched(in.zp0, p2, true);
            // update outline
            outline.setYCoord(in.zp1, p1, newYP1Value);
            outline.setYCoord(in.zp0, p2, newYP0Value);
        }
        return programCounter;
    }
}
