package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Sets the freedom vector to the y axis.
 */
final class SetFreedomVectorYAxis extends BaseInstruction {
    
    SetFreedomVectorYAxis(int byteCode, String instructionName) {
        // Always registers under opcode 0x04.
        super(0x04, instructionName);
    }
    
    /**
     * Pops nothing and leaves the program counter as is. Only the freedom vector changes.
     */
    @Override
    public final int execute(HintingState hs, GlyphOutline glyph, int[] program, int programCounter, IntStack stack, GraphicsState gs) {
        
        // set the freedom vector
        gs.setFreedomVector(GraphicsState.yAxis);
        
        return programCounter;
    }
    
}
