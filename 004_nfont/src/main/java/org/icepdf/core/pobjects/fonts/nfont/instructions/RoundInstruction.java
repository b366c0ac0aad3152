package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Pops a distance, rounds it to the grid with the graphics state's rounding
 * and pushes the result.
 */
final class RoundInstruction  extends BaseInstruction {

    /**
     * The constant is passed to the base class in place of the constructor's opcode argument.
     */
    private static final int ROUND_GRAY = 108;

    RoundInstruction(int opcode, String name) {
        super(RoundInstruction.ROUND_GRAY, name);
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
                       final IntStack stack, GraphicsState graphicsState){

        // pop the distance
        int distance = stack.pop();
        // The popped value is converted with fixedToDouble before roundToGrid and back through
        // toFixed before it is pushed.
        double n = HintingUtils.fixedToDouble(distance);

        // roundToGrid runs a second time only when FINEST is enabled. It must stay free of side
        // effects, or enabling logging would change the result.

        // push result back to stack
        stack.push(HintingUtils.toFixed(graphicsState.roundToGrid(n)));

        // No inline bytes are read, so the pointer is returned unchanged.
        return instructionPC;
    }
}
