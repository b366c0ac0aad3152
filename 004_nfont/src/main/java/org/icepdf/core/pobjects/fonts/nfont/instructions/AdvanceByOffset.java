package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * The JMPR (Jump Relative) 0x1C instruction.  Moves the program counter by the offset
 * popped from the stack.
 */
final class AdvanceByOffset extends BaseInstruction {

    AdvanceByOffset(int opCode, String name) {
        super(0x1C, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        int jumpDistance = stack.pop();
        programCounter = programCounter + jumpDistance - 1;

        return programCounter;
    }

}
