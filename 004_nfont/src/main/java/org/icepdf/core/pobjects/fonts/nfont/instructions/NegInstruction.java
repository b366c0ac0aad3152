package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * “Negate” negates the value popped from the stack.
 *
 *
 */
final class NegInstruction extends BaseInstruction {

    /**
     * The constant is passed to the base class in place of the constructor's opcode argument.
     */
    private static final int NEG = 101;

    NegInstruction(int opcode, String name) {
        super(NegInstruction.NEG, name);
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
        // grab value to negate
        int value = stack.pop();

        // negate and push to stack.
        stack.push(-value);

        // Integer.MIN_VALUE negates to itself through two's-complement overflow. No inline bytes
        // are read, so the pointer is unchanged.
        return instructionPC;
    }
}
