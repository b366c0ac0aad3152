package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>DIV[] - DIVIDE TOP TWO ITEMS ON THE STACK</p>
 */
final class Divide extends BaseInstruction {

    Divide(final int opcode, final String instruction) {
        super(0x62, instruction);
    }

    /**
     * Pops the divisor followed by the dividend and pushes the quotient in
     * 26.6 format onto the stack.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        // Pop the divisor and the dividend
        int den = stack.pop();
        int num = stack.pop();

        // Be sure to return an integer in 26.6 format; a zero divisor
        // yields zero so the stack stays balanced.
        if (den == 0) {
            stack.push(0);
        } else {
            stack.push((num << 6) / den);
        }
        return ip;
    }
}
