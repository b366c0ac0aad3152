package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetState68Instruction extends BaseInstruction {
    SetState68Instruction(int opcode, String name) {
        super(125, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        // Changes only the round state; the unit size keeps whatever an earlier instruction set.
        graphicsState.setRoundState(68);
        return dataIndex;
    }
}
