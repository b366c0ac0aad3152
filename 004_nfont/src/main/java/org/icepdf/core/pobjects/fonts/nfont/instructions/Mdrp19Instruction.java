/*
 * Pops a point index and moves that point through HintingUtils.moveDirectRelative, using flags
 * fixed by this opcode.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Mdrp19Instruction extends BaseInstruction {
    Mdrp19Instruction(int opcode, String name) {
        super(211, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        int point = stack.pop();
        // The flags are the bits of 211 - 192 = 19 = 0b10011: bits 4, 3 and 2 give the booleans,
        // and bits 1-0 give 3.
        HintingUtils.moveDirectRelative(point, true, false, false, 3, outline,
                 graphicsState);
        return pc;
    }
}
