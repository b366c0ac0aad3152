/*
 * Pops one value into zp1 alone, leaving zp0 and zp2 as they were; SetAllZp sets all three at
 * once.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetZp1Instruction extends BaseInstruction {

    SetZp1Instruction(int opcode, String name) {
        super(0x14, name);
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
        int z1 = stack.pop();
        graphicsState.zp1 = z1;
        return iptr;
    }
}
