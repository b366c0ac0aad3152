package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.util.logging.Level;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Set the minimum distance value used for our distance projections using the
 * current projection vector.
 */
final class SetMinDistance extends BaseInstruction {

    SetMinDistance(final int id, final String instruction) {
        super(0x1f, instruction);
    }

    /**
     * Set the minimum distance value used for our distance projections using
     * the current projection vector.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        gs.setMinDistance(stack.pop());

        HintingUtils.logger.isLoggable(Level.FINEST);

        return ip;
    }
}
