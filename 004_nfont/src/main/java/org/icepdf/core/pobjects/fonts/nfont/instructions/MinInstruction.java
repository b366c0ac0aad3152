/*
 * Replaces the two top stack values with the smaller of them, leaving one value where there were
 * two. Glyph points and the graphics state are neither read nor changed.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class MinInstruction extends BaseInstruction {
    MinInstruction(final int opcode, final String name) {
        super(140, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int elementA = stack.pop();
        final int elementB = stack.pop();

        // Element A came off the top. With a stack 3, 7 and 7 on top, B is 3 and 3 is pushed. On a
        // tie A is pushed, which is the same number.
        if (elementB < elementA) {
            stack.push(elementB);
        }
        else {
            stack.push(elementA);
        }
        return programCounter;
    }
}
