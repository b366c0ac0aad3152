/*
 * Pulls the stack element at a popped position out of its place and pushes it back on top. The
 * stack shrinks by one overall, because the index is consumed and the moved element is only
 * relocated.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class MoveIndexInstruction extends BaseInstruction {
    MoveIndexInstruction(final int opcode, final String name) {
        super(38, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int index = stack.pop();

        // removeAt runs after the index has been popped, so positions are counted on the stack
        // without the index.
        stack.push(stack.removeAt(index));

        return programCounter;
    }
}
