package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SMD[] - SET MINIMUM DISTANCE</p>
 */
final class SetMinDistance extends BaseInstruction {

    /**
     * Construct Instance
     **/
    SetMinDistance(final int opcode, final String instruction) {
        super(0x1a, instruction);
    }

     /**
     * <p>Set Minimum Distance</p>
     *
     * @param intBuff the instruction buffer.
     * @param ip      the current instruction pointer.
     * @param stack   the run-time stack.
     * @param gs      the graphics table for the hinting engine.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip,
                            final IntStack stack, final GraphicsState gs) {

        // Pop the minimum distance from the stack.
        gs.setMinDistance(stack.pop());
        return ip;
    }
}
