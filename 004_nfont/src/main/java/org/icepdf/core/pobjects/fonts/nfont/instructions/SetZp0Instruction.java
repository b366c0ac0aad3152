/*
 * Pops one value into zp0 alone, leaving zp1 and zp2 as they were; SetAllZp sets all three at
 * once.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetZp0Instruction extends BaseInstruction {

    SetZp0Instruction(int opcode, String name) {
        super(0x13, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        // Exactly one stack entry is consumed.
        int z0 = stack.pop();
        graphicsState.zp0 = z0;
        return iptr;
    }
}
