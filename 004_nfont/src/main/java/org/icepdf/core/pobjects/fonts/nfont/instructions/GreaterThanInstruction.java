package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class GreaterThanInstruction extends BaseInstruction {

    GreaterThanInstruction(int opcode, String name) {
        super(0x52, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        int $1 = stack.pop();
        int $2 = stack.pop();

        if ($2 > $1) {
            new StringBuilder("GT ").append($2).append(" is > ").append($1)
                    .append(" push(1) - DO subsequent IF clause");
            stack.push(1);
        } else {
            new StringBuilder("GT ").append($2).append(" is <= ").append($1)
                    .append(" push(0)  - SKIP subsequent IF clause");
            stack.push(0);
        }
        return iptr;
    }
}
