package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Logically tests the two topmost values on the stack. If either one is
 * non-zero, 1 is pushed; if both are zero, 0 is pushed.
 *
 *
 */
final class OrInstruction extends BaseInstruction {

    /**
     * The constant is passed to the base class in place of the constructor's opcode argument.
     */
    private static final int OR = 91;

    OrInstruction(int opcode, String name) {
        super(OrInstruction.OR, name);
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

        // read the logical state of the first bit
        boolean poll = stack.pop() != 0;
        // Both values are always popped before the ||, so short-circuiting never changes how many
        // stack entries are consumed. Any non-zero value, including negatives, counts as true.
        boolean peek = stack.pop() != 0;

        // combine the two logical states.
        poll = poll || peek;

        // push the combined result to the stack
        if (poll) {
            stack.push(1);
        } else {
            stack.push(0);
        }

        return instructionPC;
    }
}
