/*
 * Pops one value from the hinting operand stack and throws it away, with no effect on glyph points
 * or the graphics state.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Discards the top stack element.
 * 
 */
final class PopDebugInstruction extends BaseInstruction {

    PopDebugInstruction(final int opcode, final String name) {
        super(79, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        stack.pop();
        // Returning the counter unchanged is enough to advance, because the interpreter loop in
        // HintingState increments it after each execute.
        return programCounter;
    }
}
