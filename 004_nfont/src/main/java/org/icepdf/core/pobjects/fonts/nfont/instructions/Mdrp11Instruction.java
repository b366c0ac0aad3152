/*
 * Pops a point index and moves that point through HintingUtils.moveDirectRelative, using flags
 * fixed by this opcode.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Mdrp11Instruction extends BaseInstruction {
    Mdrp11Instruction(int opcode, String name) {
        super(203, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        int point = stack.pop();
        // The flags are the bits of 203 - 192 = 11 = 0b01011: bits 4, 3 and 2 give the booleans,
        // and bits 1-0 give 3.
        HintingUtils.moveDirectRelative(point, false, true, false, 3, outline,
                 graphicsState);
        return pc;
    }
}
