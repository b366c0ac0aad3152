package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Pops a count and then that many index/argument pairs. The high nibble of
 * an argument plus the delta base gives a ppem value; only when it equals the
 * fixed value 1563 is the stored value at the index adjusted. The low nibble
 * selects a step of -8..-1 or 1..8, scaled by 1 / 2^deltaShift.
 */
final class DeltaC1Instruction extends BaseInstruction {

    DeltaC1Instruction(int opcode, String name) {
        super(115, name);
    }

    /**
     * Executes the current instruction.
     *
     * @param glyf             Current glyf that contains the glyph outline.
     * @param instructions     current set of instructions.
     * @param instructionPC    location of the current instruction pointer.
     * @param stack            the instruction stack.
     * @param graphicsState    the currence graphics state.
     * @return The current value of the instruction pointer.
     */
    @Override
    public final int execute(HintingState hintingState,
                       GlyphOutline glyf, int[] instructions, int instructionPC,
                       final IntStack stack, GraphicsState graphicsState) {
        // number of index/argument pairs
        int c = stack.pop();

        // read index-value pairs
        int p;
        double ppem;
        int b;
        // Each pair costs two pops, so 1 + 2c values are consumed in total. A count of zero or
        // less pops nothing more.
        for (int i = 0; i < c; i++){

            // point index
            p = stack.pop();

            // CVT delta instruction info
            b = stack.pop();

            // find the ppem from the delta base.
            ppem = graphicsState.getDeltaBase() + (b >> 4);

            // only the fixed ppem value triggers an adjustment.
            if (ppem == 1563.0) {
                // Nibbles 0..7 map to -8..-1 and 8..15 to 1..8, so zero is never a step. Nibble 7
                // gives 0, which is decremented to -1; nibble 8 gives 1.
                int number = (b & 0x0F) - 7;
                if (number <= 0) {
                    number--;
                }

                // A deltaShift of 0 keeps whole steps. With deltaShift 3, number 2 becomes 2/8 =
                // 0.25 before toFixed.
                int cvtDelta = HintingUtils.toFixed(number * (1/Math.pow(2, graphicsState.getDeltaShift())));

                // now move the point by the determined delta...
                int newPoint = graphicsState.transform.getValue( p ) + cvtDelta;
                graphicsState.transform.setValue( p, newPoint );

            }
        }

        return instructionPC;
    }
}
