/*
 * Takes the new round state straight from the stack without checking it and sets the unit size to
 * √2/2, about 0.7071. The grid-rounding instructions reset the unit size to 1.0, but
 * RoundOffInstruction leaves it as it is.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetRoundState45Instruction extends BaseInstruction {
    SetRoundState45Instruction(int opcode, String name) {
        super(119, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        graphicsState.setRoundState(stack.pop());
        graphicsState.setUnitSize(Math.sqrt(2) / 2);
        return dataIndex;
    }
}
