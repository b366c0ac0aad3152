package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SUB[] - SUBTRACT TOP TWO ITEMS ON THE STACK</p>
 */
final class Subtract extends BaseInstruction {

    Subtract(final int opcode, final String instruction) {
        super(0x61, instruction);
    }

    /**
     * Pops num2 followed by num1 and pushes num1 - num2 onto the stack.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        // Pop the stack twice to get the operands
        int num2 = stack.pop();
        int num1 = stack.pop();

        // Push the value onto the stack
        stack.push(num1 - num2);

        return ip;
    }
}
