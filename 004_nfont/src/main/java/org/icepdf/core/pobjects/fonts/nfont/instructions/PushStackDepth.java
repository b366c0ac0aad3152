/*
 * Implements DEPTH: pushes the stack's entry count and returns the program counter unchanged,
 * since no inline bytes follow.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * DEPTH: Pushes the current stack depth onto the stack.
 */
final class PushStackDepth extends BaseInstruction {
    
    PushStackDepth(int byteCode, String instructionName) {
        super(0x24, instructionName);
    }
    
    @Override
    public final int execute(HintingState hs, GlyphOutline glyph, int[] program, int programCounter, IntStack stack, GraphicsState gs) {
        
        // Read before the push, so three entries push 3 and leave four; an empty stack pushes 0.
        int countstack = stack.size;
        stack.push(countstack);
        
        return programCounter;
    }
    
}
