package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.util.logging.Level;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Set the control value cutin value, which is a threashold that is used when
 * decided to use the value in the control value table or the normal value.
 */
final class SetCvtCutIn extends BaseInstruction {

    /**
     * Object Instantiates it variables.
     */
    SetCvtCutIn(final int id, final String instruction) {
        super(0x1E, instruction);
    }

    /**
     * SCVTCI: SET CONTROL VALUE TABLE CUT IN.  Set the control value cutin
     * value, which is a threashold that is used when decided to use the value
     * in the control value table or the normal value.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        // Set the CVT Cut in.
        gs.setCvtCutIn(stack.pop());

        HintingUtils.logger.isLoggable(Level.FINEST);

        return ip;
    }

}
