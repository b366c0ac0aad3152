package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Instruction registered under opcode 254. Pops a value and a point number
 * and hands both to the shared point-move routine using move mode 2.
 */
final class PointRoundInstruction2 extends BaseInstruction {

    /**
     * The opcode argument is ignored and 254 is always passed on, so the registry must use the
     * same value.
     */
    PointRoundInstruction2(int opcode, String name) {
        super(254, name);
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
                       GlyphOutline glyf, int[] instructions,
                       int instructionPC,
                       final IntStack stack, GraphicsState graphicsState){

        int p = stack.pop();
        // The point number lies beneath the value and must be popped after it; reversing the pops
        // swaps the arguments.
        int point = stack.pop();

        // move the point
        HintingUtils.movePoint(point, p,
                true, true, true,
            2,
            glyf, graphicsState);

        // Nothing is read from the instruction stream, so the pointer comes back unchanged.
        return instructionPC;
    }
}
