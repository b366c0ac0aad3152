package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.util.logging.Level;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class EqualInstruction extends BaseInstruction {

    EqualInstruction(int opcode, String name) {
        super(0x54, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        // compare the two top values
        if (stack.pop() == stack.pop()) {
            HintingUtils.logger.isLoggable(Level.FINEST);
            stack.push(1);
        } else {
            HintingUtils.logger.isLoggable(Level.FINEST);
            stack.push(0);
        }
        return iptr;
    }
}
