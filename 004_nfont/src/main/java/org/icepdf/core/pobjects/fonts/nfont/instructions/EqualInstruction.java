/*
 * Pops two values and pushes 1 if they are equal, else 0, returning the pointer unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class EqualInstruction extends BaseInstruction {

    EqualInstruction(int opcode, String name) {
        super(0x54, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        // compare the two top values
        if (stack.pop() == stack.pop()) {
            // The order of the two pops does not matter for equality; for example 5,5 pushes 1 and
            // 5,6 pushes 0.
            stack.push(1);
        } else {
            stack.push(0);
        }
        return iptr;
    }
}
