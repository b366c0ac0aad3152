/*
 * Pops a point index and moves that point through HintingUtils.moveDirectRelative, using flags
 * fixed by this opcode.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Mdrp7Instruction extends BaseInstruction {
    Mdrp7Instruction(int opcode, String name) {
        super(199, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        int point = stack.pop();
        // The flags are the bits of 199 - 192 = 7 = 0b00111: bits 4, 3 and 2 give the booleans,
        // and bits 1-0 give 3.
        HintingUtils.moveDirectRelative(point, false, false, true, 3, outline,
                 graphicsState);
        return pc;
    }
}
