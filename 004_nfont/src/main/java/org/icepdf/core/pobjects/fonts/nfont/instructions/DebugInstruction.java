package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class DebugInstruction extends BaseInstruction {

    DebugInstruction(int opcode, String name) {
        super(0x59, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        // ignore the debug instruction.
        return iptr;
    }
}
