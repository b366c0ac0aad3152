package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Same as NPUSHB, but all values are interpreted as words. Therefore, every
 * 2 bytes will be joined into a word – n words = 2n bytes.
 *
 *
 */
final class PushWordsInstruction extends BaseInstruction {

    /**
     * The constant is passed to the base class in place of the constructor's opcode argument.
     */
    private static final int NPUSHW = 65;

    PushWordsInstruction(int opcode, String name) {
        super(PushWordsInstruction.NPUSHW, name);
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

            // read the n words and push them on the stack.
            instructionPC = HintingUtils.pushWords(
                    instructions[instructionPC],
                    instructions, instructionPC, stack);

            // The pointer was advanced onto the count byte before pushWords was called, and that
            // call's return value becomes the new pointer. An opcode in the last array slot has no
            // count byte, and reading it throws.
            return instructionPC;
        }
    }
