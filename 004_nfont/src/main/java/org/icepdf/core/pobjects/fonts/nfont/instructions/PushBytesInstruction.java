package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * “Push bytes”: the byte following the instruction gives the number of
 * bytes that follow it and are pushed onto the stack.
 *
 *
 */
final class PushBytesInstruction extends BaseInstruction {

    /**
     * The constant is passed to the base class in place of the constructor's opcode argument.
     */
    private static final int NPUSHB = 64;

    PushBytesInstruction(int opcode, String name) {
        super(PushBytesInstruction.NPUSHB, name);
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

        // get the index of the array content to push to the stack
        instructionPC++;

        // read the n bytes and push them on the stack.
        instructionPC = HintingUtils.pushBytes(
                instructions[instructionPC],
                instructions, instructionPC, stack);

        // The pointer was advanced onto the count byte before pushBytes was called, and that
        // call's return value becomes the new pointer. An opcode at the very end of the array has
        // no count byte, and reading it throws.
        return instructionPC;
    }
}
