/*
 * Pops a point index and moves that point through HintingUtils.moveDirectRelative, using flags
 * fixed by this opcode.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Mdrp25Instruction extends BaseInstruction {
    Mdrp25Instruction(int opcode, String name) {
        super(217, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        int point = stack.pop();
        // The flags are the bits of 217 - 192 = 25 = 0b11001: bits 4, 3 and 2 give the booleans,
        // and bits 1-0 give 1.
        HintingUtils.moveDirectRelative(point, true, true, false, 1, outline,
                 graphicsState);
        return pc;
    }
}
