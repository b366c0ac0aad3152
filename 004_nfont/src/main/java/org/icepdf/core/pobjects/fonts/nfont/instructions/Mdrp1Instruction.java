package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Instruction 0xC1: moves the point popped from the stack through
 * {@link HintingUtils#moveByDistance} with all flags cleared and mode 1.
 */
final class Mdrp1Instruction extends BaseInstruction {

    Mdrp1Instruction(int opCode, String name) {
        super(0xC1, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {

        int point = stack.pop();
        HintingUtils.moveByDistance(point, false, false, false, 1, outline, in);

        return programCounter;
    }

}
