package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class RoundNInstruction extends BaseInstruction {
    RoundNInstruction(int opcode, String name) {
        super(104, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        int input = stack.pop();
        double vector = Interpreter.toDouble(input);

        stack.push(Interpreter.roundToInt(graphicsState.roundToGrid(vector)));

        return dataIndex;
    }
}
