/*
 * Instruction 0x59 changes no stack, outline or graphics state and returns the pointer it
 * received, so the interpreter continues with the next instruction.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class EndIfInstruction extends BaseInstruction {

    EndIfInstruction(int opcode, String name) {
        // The opcode argument is ignored.
        super(0x59, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        // only marks the end of an IF clause, nothing to execute
        return iptr;
    }
}
