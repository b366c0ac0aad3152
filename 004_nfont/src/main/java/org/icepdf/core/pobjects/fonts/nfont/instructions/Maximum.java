package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The MAX (0x8B) instruction pushes to the stack the max of the two integers popped.</p>
 */
final class Maximum extends BaseInstruction {

    Maximum(int opCode, String name) {
        super(0x8B, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        int x = stack.pop();
        int y = stack.pop();
        if (y > x) {
            stack.push(y);
        } else {
            stack.push(x);
        }
        return programCounter;
    }

}
