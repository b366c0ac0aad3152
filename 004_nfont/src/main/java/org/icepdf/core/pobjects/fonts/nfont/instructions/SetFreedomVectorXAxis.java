package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Sets the freedom vector to the x axis.
 */
final class SetFreedomVectorXAxis extends BaseInstruction {
    
    SetFreedomVectorXAxis(int byteCode, String instructionName) {
        // Always registers under opcode 0x05.
        super(0x05, instructionName);
    }
    
    /**
     * Pops nothing and leaves the program counter as is. Only the freedom vector changes.
     */
    @Override
    public final int execute(HintingState hs, GlyphOutline glyph, int[] program, int programCounter, IntStack stack, GraphicsState gs) {
        
        // set the freedom vector
        gs.setFreedomVector(GraphicsState.xAxis);
        
        return programCounter;
    }
    
}
