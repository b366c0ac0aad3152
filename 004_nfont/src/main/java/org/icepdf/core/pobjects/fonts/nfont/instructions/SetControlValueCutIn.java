package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Cut in value for deciding a minimum size for a glyph stem.
 */
final class SetControlValueCutIn extends BaseInstruction {
    
    SetControlValueCutIn(int byteCode, String instructionName) {
        // Always registers under opcode 0x1D.
        super(0x1D, instructionName);
    }
    
    @Override
    public final int execute(HintingState state, GlyphOutline glyphOutline, 
            int[] program, int programCounter, IntStack stack, 
            GraphicsState gs) {
        
        // Pops exactly one value, which is stored unmodified as the control value cut-in. The
        // program counter is returned unchanged because no inline data follows.
        int pop = stack.pop();
        
        gs.setControlValueCutIn(pop);
        
        return programCounter;
    }
    
}
