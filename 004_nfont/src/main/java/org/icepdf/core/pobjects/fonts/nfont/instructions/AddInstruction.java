/*
 * Pops the top two stack values and pushes their sum as instruction 0x60, leaving the program
 * pointer unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class AddInstruction extends BaseInstruction {

    AddInstruction(int opcode, String name) {
        super(0x60, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        int t = stack.pop();
        int b = stack.pop();
        // Java int addition wraps on overflow; with 3 then 5 pushed, 5 and 3 are popped and 8 is
        // pushed.
        stack.push(t + b);
        return iptr;
    }
}
