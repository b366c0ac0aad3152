/*
 * Pops a point index and moves that point through HintingUtils.moveDirectRelative, using flags
 * fixed by this opcode.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Mdrp20Instruction extends BaseInstruction {
    Mdrp20Instruction(int opcode, String name) {
        super(212, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        int point = stack.pop();
        // The flags are the bits of 212 - 192 = 20 = 0b10100: bits 4, 3 and 2 give the booleans,
        // and bits 1-0 give 0.
        HintingUtils.moveDirectRelative(point, true, false, true, 0, outline,
                 graphicsState);
        return pc;
    }
}
