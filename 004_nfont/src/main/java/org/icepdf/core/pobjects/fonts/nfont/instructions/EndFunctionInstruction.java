package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class EndFunctionInstruction extends BaseInstruction {

    /**
     * (no instruction) End function definition
     *
     * Marks the end of a function definition.
     */
    EndFunctionInstruction(int opcode, String name) {
        super(0x2D, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        // only marks the end of a function definition, nothing to execute
        return iptr;
    }
}
