package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Pushes a fixed dummy value onto the stack.
 */
final class MeasurePointSizeInstruction extends BaseInstruction {

    MeasurePointSizeInstruction(int opcode, String name) {
        // The opcode argument is ignored and 76 is always passed on.
        super(76, name);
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

        // push dummy value
        stack.push(75000);

        // The pushed 75000 is fixed and does not depend on the graphics state or the glyph.
        return instructionPC;
    }
}
