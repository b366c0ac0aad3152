/*
 * Pops one value into zp2 alone, leaving zp0 and zp1 as they were; SetAllZp sets all three at
 * once.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetZp2Instruction extends BaseInstruction {

    SetZp2Instruction(int opcode, String name) {
        super(0x15, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        // zp2 is the zone that the coordinate-reading instructions use to locate points.
        int z2 = stack.pop();
        graphicsState.zp2 = z2;
        return iptr;
    }

}
