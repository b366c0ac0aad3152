package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>INTERPOLATE (0x39) nfont virtual machine instruction definition. Moves a series of points
 * so their relationship to the reference points rp1 and rp2 is the same
 * as in the unhinted font.
 */
final class InterpolatePoints extends BaseInstruction {

    InterpolatePoints(int opCode, String name) {
        super(0x39, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {

        int loopCounter = in.getLoopCount();
        for (int i = 0; i < loopCounter; i++) {
            // Get the next points to move
            int pointId = stack.pop();
            // get current co-ords of the point
            float x1 = outline.getXCoord(in.zp2, pointId);
            float y1 = outline.getYCoord(in.zp2, pointId);

            if (in.rp1 == in.rp2) {
                continue;
            }
            // original co-ords of the first reference point
            int rp1OriginalX = outline.getXCoord(2 + in.zp0, in.rp1);
            int rp1OriginalY = outline.getYCoord(2 + in.zp0, in.rp1);
            // original co-ords of the second reference point
            int rp2OriginalX = outline.getXCoord(2 + in.zp1, in.rp2);
            int rp2OriginalY = outline.getYCoord(2 + in.zp1, in.rp2);
            // project onto the dual projection vector
            int fpProjection = HintingUtils.project(in.getDualProjectionVector(), rp1OriginalX, rp1OriginalY);
            int p1Projection = HintingUtils.project(in.getDualProjectionVector(), rp2OriginalX, rp2OriginalY);
            // nothing is interpolated when both reference points project onto the same value
            if (fpProjection != p1Projection) {
                // calculate the projections of the coords for the new path
                int p2Projection = HintingUtils.project(in.getDualProjectionVector(),
                        outline.getXCoord(2 + in.zp2, pointId),
                        outline.getYCoord(2 + in.zp2, pointId));
                double movePercent = (double) (p2Projection - fpProjection) / (p1Projection - fpProjection);

                // project the current first reference point
                int originalProjectedCoordFP = HintingUtils.project(in.getProjectionVector(),
                        outline.getXCoord(in.zp0, in.rp1),
                        outline.getYCoord(in.zp0, in.rp1));

                // project the current second reference point
                int originalProjectedCoordP1P = HintingUtils.project(in.getProjectionVector(),
                        outline.getXCoord(in.zp1, in.rp2),
                        outline.getYCoord(in.zp1, in.rp2));

                int potentialCoord = (int) (movePercent * (originalProjectedCoordP1P - originalProjectedCoordFP)
                        + originalProjectedCoordFP + 0.5);
                int p0Projection = potentialCoord - p2Projection;

                Point2D.Float moveVector = HintingUtils.freedomMovement(p0Projection, in);

                float newXValue = x1 + moveVector.x;
                float newYValue = y1 + moveVector.y;

                // set new co-ordinates
                outline.setXCoordRounded(in.zp2, pointId, newXValue);
                outline.setYCoordRounded(in.zp2, pointId, newYValue);
                if (in.getFreedomVector().x != 0) {
                    outline.setXTouched(in.zp2, pointId, true);
                }
                if (in.getFreedomVector().y != 0) {
                    outline.setYTouched(in.zp2, pointId, true);
                }
            }
        }
        in.setLoopCount(1);
        return programCounter;
    }

}
