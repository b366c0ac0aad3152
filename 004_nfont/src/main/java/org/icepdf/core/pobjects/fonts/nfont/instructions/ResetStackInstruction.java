/*
 * Clears the whole hinting operand stack in one step by zeroing its size field, so every value
 * pushed before is dropped no matter how many there were.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Empty the current stack.
 * 
 */
final class ResetStackInstruction extends BaseInstruction {
    ResetStackInstruction(final int opcode, final String name) {
        super(34, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        // Nothing is popped one by one; writing 0 to size directly is the whole operation, so an
        // already empty stack is unaffected.
        stack.size = 0;

        return programCounter;
    }
}
