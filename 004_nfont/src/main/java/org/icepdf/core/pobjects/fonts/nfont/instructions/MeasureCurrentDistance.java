package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The MD[0] (0x49) instruction pushes the distance between two points, measured along the
 * projection vector.</p>
 */
final class MeasureCurrentDistance extends BaseInstruction {

    MeasureCurrentDistance(int opCode, String name) {
        super(0x49, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        // get index of two points to measure
        int point1 = stack.pop();
        int point2 = stack.pop();

        // get the co-ordinates for the second point popped
        int pointsCoordX = outline.getXCoord(in.zp1, point2);
        int pointsCoordY = outline.getYCoord(in.zp1, point2);
        // get the co-ordinates for the first point popped
        int pointsCoordX2 = outline.getXCoord(in.zp0, point1);
        int pointsCoordY2 = outline.getYCoord(in.zp0, point1);

        // convert to the projection vectors
        int mdrp0 = HintingUtils.project(in.getProjectionVector(), pointsCoordX, pointsCoordY);
        int mdrp1 = HintingUtils.project(in.getProjectionVector(), pointsCoordX2, pointsCoordY2);
        // push distance onto stack
        mdrp1 = mdrp0 - mdrp1;
        stack.push(mdrp1);
        return programCounter;
    }
}
