/*
 * Pops a point index and moves that point through HintingUtils.moveDirectRelative, using flags
 * fixed by this opcode.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Mdrp18Instruction extends BaseInstruction {
    Mdrp18Instruction(int opcode, String name) {
        super(210, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        int point = stack.pop();
        // The flags are the bits of 210 - 192 = 18 = 0b10010: bits 4, 3 and 2 give the booleans,
        // and bits 1-0 give 2.
        HintingUtils.moveDirectRelative(point, true, false, false, 2, outline,
                 graphicsState);
        return pc;
    }
}
