package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SWAP[] - SWAP THE TOP TWO ITEMS ON THE STACK</p>
 */
final class Swap extends BaseInstruction {

    /**
     * Construct Instance
     */
    Swap(final int id, final String instruction) {
        super(0x23, instruction);
    }

    /**
     * <p>Instruction Execution.</p>
     *
     * @param stack the runtime instruction stack.
     * @param gs    the graphics table for the hinting engine.
     * @param ip    the current instruction pointer.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] iBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        int num1 = stack.pop();
        int num2 = stack.pop();

        stack.push(num1);
        stack.push(num2);

        return ip;
    }
}
