/*
 * Duplicates a stack element, chosen by its position, onto the top of the hinting operand stack.
 * The position itself is taken off the stack first, and no glyph point or graphics state field is
 * touched.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class CopyIndexInstruction extends BaseInstruction {
    CopyIndexInstruction(final int opcode, final String name) {
        super(37, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int index = stack.pop();
        // The index is popped before peek runs, so positions are counted on the stack without the
        // index. For a stack 5, 9, 2 with 2 on top, the 2 is removed as the index and peek then
        // sees only 5 and 9.
        final int value = stack.peek(index);
        // The stack grows by one overall.
        stack.push(value);

        return programCounter;
    }
}
