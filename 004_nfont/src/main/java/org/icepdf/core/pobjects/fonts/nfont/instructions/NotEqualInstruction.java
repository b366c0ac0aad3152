package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Compares the two top-most values on the stack and pushes 1 when they
 * differ, 0 when they are equal.
 */
final class NotEqualInstruction extends BaseInstruction {

    /**
     * The constant is passed to the base class in place of the constructor's opcode argument.
     */
    private static final int NEQ = 85;

    NotEqualInstruction(int opcode, String name) {
        super(NotEqualInstruction.NEQ, name);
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
        int result;

        // compare the next two values on the stack
        int poll = stack.pop();
        // The comparison is symmetric, so pop order does not affect the result.
        int peek = stack.pop();

        // if the popped values aren't the same, push 1
        if (peek != poll) {
            // A result of 1 means the two values differ. For example, 5 and 5 push 0, while 5 and
            // 6 push 1.
            result = 1;
        }
        // values are equal.
        else {
            result = 0;
        }

        // store the answer
        stack.push(result);

        return instructionPC;
    }
}
