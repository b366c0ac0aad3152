package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class EvenInstruction extends BaseInstruction {

    EvenInstruction(int opcode, String name) {
        super(0x57, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        // round to grid and check if the result was even
        int value = HintingUtils.toFixed(
                graphicsState.roundToGrid(HintingUtils.stackToDouble(stack.pop())));
        // check the even if the result was even or odd (pos)
        int result = ((value >> 6) + 1) & 1;
        stack.push(result);
        return iptr;
    }
}
