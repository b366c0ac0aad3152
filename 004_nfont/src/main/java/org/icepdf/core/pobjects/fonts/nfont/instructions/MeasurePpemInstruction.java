package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Pushes a fixed pixels-per-em value onto the stack.
 */
final class MeasurePpemInstruction extends BaseInstruction {

    MeasurePpemInstruction(int opcode, String name) {
        // The opcode argument is ignored and 75 is always passed on.
        super(75, name);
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

        // push dummy value, default size.
        stack.push(1563);

        // The pushed 1563 matches the ppem that both delta instructions compare against. Changing
        // one value without the others means their adjustments never fire.
        return instructionPC;
    }
}
