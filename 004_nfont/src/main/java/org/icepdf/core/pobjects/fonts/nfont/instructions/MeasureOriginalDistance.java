package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The MD[1] (0x4A) instruction pushes the distance between two points of the zones offset
 * by two, measured along the projection vector.</p>
 */
final class MeasureOriginalDistance extends BaseInstruction {

    MeasureOriginalDistance(int opCode, String name) {
        super(0x4A, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        // get index of two points to measure
        int mdrpPoint1 = stack.pop();
        int mdrpPoint0 = stack.pop();

        // get the co-ordinates for the first point in the outline
        int pointsCoordX = outline.getXCoord(2 + in.zp1, mdrpPoint0);
        int pointsCoordY = outline.getYCoord(2 + in.zp1, mdrpPoint0);
        // get the co-ordinates for the second point in the outline
        int pointsCoordX2 = outline.getXCoord(2 + in.zp0, mdrpPoint1);
        int pointsCoordY2 = outline.getYCoord(2 + in.zp0, mdrpPoint1);

        // convert to the projection vectors
        int mdrp0 = HintingUtils.project(in.getProjectionVector(), pointsCoordX, pointsCoordY);
        int mdrp1 = HintingUtils.project(in.getProjectionVector(), pointsCoordX2, pointsCoordY2);
        // push distance onto stack
        mdrp1 = mdrp0 - mdrp1;
        stack.push(mdrp1);
        return programCounter;
    }
}
