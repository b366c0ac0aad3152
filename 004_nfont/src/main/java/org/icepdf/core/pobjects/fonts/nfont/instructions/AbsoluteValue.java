package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>ABS[] - ABSOLUTE VALUE</p>
 */
final class AbsoluteValue extends BaseInstruction {

    AbsoluteValue(final int opcode, final String instruction) {
        super(0x64, instruction);
    }

    /**
     * Pops the top stack element and pushes the absolute value of that
     * item back onto the stack.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] iBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {


        // take the absolute value of stack.pop
        int stackPop = stack.pop();

        if (stackPop < 0) {
            stackPop = -stackPop;
        }

        stack.push(stackPop);

        return ip;
    }
}
