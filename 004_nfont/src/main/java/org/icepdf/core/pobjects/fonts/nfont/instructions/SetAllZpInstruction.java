/*
 * Pops one value and stores it in all three zone pointers zp0, zp1 and zp2, which later
 * instructions read to pick a zone.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetAllZpInstruction extends BaseInstruction {

    SetAllZpInstruction(int opcode, String name) {
        super(0x16, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        int z = stack.pop();
        graphicsState.zp0 = z;
        graphicsState.zp1 = z;
        graphicsState.zp2 = z;
        // Only one stack entry is consumed even though three pointers change.
        return iptr;
    }
}
