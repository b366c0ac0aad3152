package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * SCFS: Sets the coordinate of a point on the projection vector.
 */
final class SetCoordinateFromStack extends BaseInstruction {
    
    /**
     * Always registers under opcode 0x48.
     */
    SetCoordinateFromStack(int byteCode, String instructionName) {
        super(0x48, instructionName);
    }
    
    @Override
    public final int execute(HintingState state, GlyphOutline glyphOutline, 
            int[] program, int programCounter, IntStack stack, 
            GraphicsState gs) {
        
        // The target value is on top of the stack, so it is popped before the point index.
        int value = stack.pop();
        int pointIndex = stack.pop();
        
        float x = glyphOutline.getXCoord(gs.zp2, pointIndex);
        float y = glyphOutline.getYCoord(gs.zp2, pointIndex);
        
        // Only the position along the projection vector is compared, so delta is the signed
        // distance still to travel. For example, a current 100 and a value of 160 give 60.
        int currentCoord = HintingUtils.projectOntoVector(gs.getProjectionVector(), x, y);
        int delta = value - currentCoord;
        
        Point2D.Float offset = HintingUtils.distanceToVector(delta, gs);
        x += offset.x;
        y += offset.y;
        
        // Only axes where the freedom vector is non-zero are written and marked touched. A
        // vector along x leaves y and its touched flag alone.
        boolean modifyX = (gs.getFreedomVector().x != 0);
        boolean modifyY = (gs.getFreedomVector().y != 0);
        
        if (modifyX) {
            glyphOutline.setXCoordRounded(gs.zp2, pointIndex, x);
            glyphOutline.setXTouched(gs.zp2, pointIndex, true);
        }
        if (modifyY) {
            glyphOutline.setYCoordRounded(gs.zp2, pointIndex, y);
            glyphOutline.setYTouched(gs.zp2, pointIndex, true);
        }
        
        return programCounter;
    }
    
}
