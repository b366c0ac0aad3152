package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Pops the top two values, multiplies them and pushes the product divided
 * by 64. The division truncates and does not round.
 */
final class MulInstruction  extends BaseInstruction {

    /**
     * The constant is passed to the base class in place of the constructor's opcode argument.
     */
    private static final int MUL = 99;

    MulInstruction(int opcode, String name) {
        super(MulInstruction.MUL, name);
    }

    /**
     * Executes the current instruction.
     *
     * @param glyf             Current glyf that contains the glyph outline.
     * @param instructions     current set of instructions.
     * @param instructionPC    location of the current instruction pointer.
     * @param stack            the instruction stack.
     * @param graphicsState    the current graphics state.
     * @return The current value of the instruction pointer.
     */
    @Override
    public final int execute(HintingState hintingState,
                       GlyphOutline glyf, int[] instructions, int instructionPC,
                       final IntStack stack, GraphicsState graphicsState){
        // get the value
        int poll = stack.pop();
        // Pop order does not matter for the product. The int multiply runs before the divide and
        // can overflow for large operands. For example, 128 * 96 / 64 = 192, and -100 * 1 / 64
        // truncates toward zero to -1.
        int peek = stack.pop();

        // multiply and rescale
        int product = (poll * peek / 64);

        // push it back on the stack
        stack.push(product);

        return instructionPC;
    }
}
