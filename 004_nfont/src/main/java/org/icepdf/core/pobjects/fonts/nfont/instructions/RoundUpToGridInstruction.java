package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class RoundUpToGridInstruction extends BaseInstruction {
    RoundUpToGridInstruction(int opcode, String name) {
        super(124, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        // Sets the round state and also resets the unit size to 1.0, replacing any √2/2 left by
        // SetRoundState45Instruction.
        graphicsState.setRoundState(64);
        graphicsState.setUnitSize(1.0);
        return dataIndex;
    }
}
