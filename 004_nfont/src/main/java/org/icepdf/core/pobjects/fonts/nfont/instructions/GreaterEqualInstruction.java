/*
 * Pops x and then y, so y is the value pushed first, and pushes 1 when y >= x, else 0.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class GreaterEqualInstruction extends BaseInstruction {

    GreaterEqualInstruction(int opcode, String name) {
        super(0x53, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        int x = stack.pop();
        int y = stack.pop();

        // For example, pushing 3 then 5 gives x=5 and y=3; since 3 >= 5 is false, 0 is pushed.
        if (y >= x) {
            stack.push(1);
        } else {
            stack.push(0);
        }
        return iptr;
    }
}
