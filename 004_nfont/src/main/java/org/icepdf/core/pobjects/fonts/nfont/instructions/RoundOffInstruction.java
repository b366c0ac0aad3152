/*
 * Sets the round state to -1. Unlike RoundToGridInstruction, it does not reset the unit size, so a
 * √2/2 unit size left by SetRoundState45Instruction stays in effect.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class RoundOffInstruction extends BaseInstruction {
    RoundOffInstruction(int opcode, String name) {
        super(122, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        graphicsState.setRoundState(-1);
        return dataIndex;
    }
}
