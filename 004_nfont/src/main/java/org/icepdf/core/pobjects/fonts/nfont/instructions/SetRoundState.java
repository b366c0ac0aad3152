package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SROUND: SET ROUND STATE</p>
 */
final class SetRoundState extends BaseInstruction {

    /**
     * Construct Instance
     */
    SetRoundState(final int id, final String instruction) {
        super(0x76, instruction);
    }

    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip,
                            final IntStack iStack, final GraphicsState gs) {

        // Set the round state from the value on the stack.
        int r = iStack.pop();

        gs.setRoundState(r);
        gs.setUnitSize(1.0);

        return ip;
    }
}
