/*
 * Handles one hinting opcode by discarding the top value of the operand stack and changing nothing
 * else. The glyph and the graphics state are left alone, and the returned program counter lets the
 * interpreter step to the next opcode.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Pop top stack element.
 * 
 */

final class AdjustAngleInstruction extends BaseInstruction {
    AdjustAngleInstruction(final int opcode, final String name) {
        super(127, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        // The popped value is never read, so the only effect is that the stack depth drops by
        // exactly one.
        stack.pop();
        // runInstructions in HintingState adds one after every execute, so returning the counter
        // as received moves on to the following opcode.
        return programCounter;
    }
}
