package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.util.logging.Level;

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
            if (HintingUtils.logger.isLoggable(Level.FINEST)) {
                StringBuilder builder = new StringBuilder();
                builder.append("LT - pushing 1 (").append(y);
                builder.append(" < ").append(x).append(")");
            }
            stack.push(1);
        } else {
            if (HintingUtils.logger.isLoggable(Level.FINEST)) {
                StringBuilder builder = new StringBuilder();
                builder.append("LT - pushing 0 (").append(y);
                builder.append(" >= ").append(x).append(")");
            }
            stack.push(0);
        }
        return programCounter;
    }

}
