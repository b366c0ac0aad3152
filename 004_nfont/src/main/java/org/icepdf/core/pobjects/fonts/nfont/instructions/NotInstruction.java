package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * “Logical not”: pushes 0 when the popped value is non-zero and 1 when it
 * is zero.
 */
final class NotInstruction extends BaseInstruction {

    /**
     * The constant is passed to the base class in place of the constructor's opcode argument.
     */
    private static final int NOT = 92;

    NotInstruction(int opcode, String name) {
        super(NotInstruction.NOT, name);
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
        // logic state of the popped value.
        boolean c = stack.pop() != 0;

        // push the inverse
        if (c) {
            // Any non-zero value, including negatives, counts as true. So -3 pushes 0, while 0
            // pushes 1.
            stack.push(0);
        } else {
            stack.push(1);
        }

        return instructionPC;
    }
}
