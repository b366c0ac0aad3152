/*
 * Pops a point index and moves that point through HintingUtils.moveDirectRelative, using flags
 * fixed by this opcode.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Mdrp14Instruction extends BaseInstruction {
    Mdrp14Instruction(int opcode, String name) {
        super(206, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        int point = stack.pop();
        // The flags are the bits of 206 - 192 = 14 = 0b01110: bits 4, 3 and 2 give the booleans,
        // and bits 1-0 give 2.
        HintingUtils.moveDirectRelative(point, false, true, true, 2, outline,
                 graphicsState);
        return pc;
    }
}
