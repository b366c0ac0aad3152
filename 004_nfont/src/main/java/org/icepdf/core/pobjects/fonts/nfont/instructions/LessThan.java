package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The LT (0x50) inst pops x, then y, and pushes a 1 if y &lt; x and 0 otherwise.</p>
 */
final class LessThan extends BaseInstruction {

    LessThan(int opCode, String name) {
        super(0x50, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        int x = stack.pop();
        int y = stack.pop();
        if (y < x) {
            stack.push(1);
        } else {
            stack.push(0);
        }
        return programCounter;
    }

}
