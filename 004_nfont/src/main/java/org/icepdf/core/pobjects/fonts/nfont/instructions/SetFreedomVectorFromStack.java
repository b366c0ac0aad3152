package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * SFVFS: Sets the vector from the two values on the stack.
 */
final class SetFreedomVectorFromStack extends BaseInstruction {
    
    SetFreedomVectorFromStack(int byteCode, String instructionName) {
        // Always registers under opcode 0x0B.
        super(0x0B, instructionName);
    }
    
    @Override
    public final int execute(HintingState hs, GlyphOutline glyph, int[] program, int programCounter, IntStack stack, GraphicsState gs) {
        
        // y is on top of the stack, so it is popped before x. The caller must push x first.
        float y = HintingUtils.toFloat(stack.pop()); // y component of the vector
        float x = HintingUtils.toFloat(stack.pop()); // x component of the vector
        
        Point2D.Float dp = new Point2D.Float(x, y);
        // Stored as the freedom vector. Its non-zero components decide which axes SCFS and
        // SHP mark as touched.
        gs.setFreedomVector(dp);
        
        return programCounter;
    }
    
}
