package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.util.logging.Level;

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

        if (Interpreter.logger.isLoggable(Level.FINEST)) {
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.
                    append("ROUND_N Rounding: ").
                    append(input).
                    append(" (").
                    append(vector).
                    append(") to: ").
                    append(Interpreter.roundToInt(graphicsState.roundToGrid(vector))).
                    append(" (").
                    append(graphicsState.roundToGrid(vector)).
                    append(")");
        }

        stack.push(Interpreter.roundToInt(graphicsState.roundToGrid(vector)));

        return dataIndex;
    }
}
