package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Instruction registered under opcode 230. Pops a value and a point number
 * and hands both to the shared point-move routine using move mode 1.
 */
final class PointMoveInstruction0 extends BaseInstruction {

    /**
     * The opcode argument is ignored and 230 is always passed on, so the registry key and this
     * value must agree.
     */
    PointMoveInstruction0(int opcode, String name) {
        super(230, name);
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
                       GlyphOutline glyf,
                       int[] instructions,
                       int instructionPC,
                       IntStack stack,
                       GraphicsState graphicsState){

        // pop off the two values
        int p = stack.pop();
        // The point number sits below the value on the stack, so it is popped second; swapping the
        // two pops would exchange the arguments.
        int point = stack.pop();

        // move the points.
        HintingUtils.movePoint(point, p,
           true, false, true,
            1, glyf, graphicsState);

        // No inline bytes are read, so the pointer is returned unchanged.
        return instructionPC;
    }
}
