package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Popped value v is rounded to the grid. If the rounded value is odd,
 * ”true” (1) will be pushed back onto the stack; otherwise ”false” (0).
 *
 *
 */
final class OddInstruction  extends BaseInstruction {

    /**
     * The constant is passed to the base class in place of the constructor's opcode argument.
     */
    private static final int ODD = 86;

    OddInstruction(int opcode, String name) {
        super(OddInstruction.ODD, name);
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

        int bit;

        // pop off the value
        int poll = stack.pop();

        // Shifting the toFixed result right by 6 drops the low six bits before parity is tested,
        // so 192 >> 6 = 3 pushes 1. The low bit is taken with & 1, so -192 gives -3 & 1 = 1 too.
        bit = HintingUtils.toFixed(graphicsState.roundToGrid(HintingUtils.fixedToPixels(poll)));

        // check poll value for odd numbers
        bit = (bit >> 6) & 1;

        // push result back to stack
        stack.push(bit);

        // No inline bytes are read, so the pointer is returned unchanged.
        return instructionPC;
    }
}
