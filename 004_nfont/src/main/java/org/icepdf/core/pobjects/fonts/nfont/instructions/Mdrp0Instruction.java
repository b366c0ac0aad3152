package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Instruction 0xC0: moves the point popped from the stack through
 * {@link HintingUtils#moveByDistance} with all flags cleared and mode 0.
 */
final class Mdrp0Instruction extends BaseInstruction {

    Mdrp0Instruction(int opCode, String name) {
        super(0xC0, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {

        int point = stack.pop();
        HintingUtils.moveByDistance(point, false, false, false, 0, outline, in);

        return programCounter;
    }
}
