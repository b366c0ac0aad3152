package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class DeltaC3Instruction extends BaseInstruction {
    DeltaC3Instruction(int opcode, String name) {
        super(117, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        // Count of (CVT index, change) pairs that follow; each iteration pops two more values, so n
        // pairs pop 1 + 2n in all, and zero or less pops nothing further.
        int handlePoints = stack.pop();

        for (int counter = 0; counter < handlePoints; counter++) {
            int cvtIndex = stack.pop();
            int change = stack.pop();
            int param = graphicsState.getDeltaBase() + 32 + (change >> 4);
            if (param == 1563.0) {
                // map the 4-bit selector to -8..-1 and 1..8
                int delta = (change & 15) - 7;
                if (delta <= 0)
                    delta--;

                // Scale by 2^-deltaShift before rounding: with shift 2, a step of 8 becomes 2.
                delta = Interpreter.roundToInt(delta * (1 / Math.pow(2, graphicsState.getDeltaShift())));

                // Read-modify-write of the transform entry at index cvtIndex; the delta is added to
                // its current value.
                int value = graphicsState.transform.getValue(cvtIndex);
                value += delta;
                graphicsState.transform.setValue(cvtIndex, value);
            }
        }

        return dataIndex;
    }
}
