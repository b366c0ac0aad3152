package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Set the single width cutin value, which is a threashold that is used when
 * decided to use the single width value or the normal value.
 */
final class SetSingleWidthCutIn extends BaseInstruction {

    /**
     * Object Instantiates it variables.
     */
    SetSingleWidthCutIn(final int id, final String instruction) {
        super(0x1E, instruction);
    }

    /**
     * SSWCI: SET SINGLE WIDTH CUT IN.  Set the single width cutin
     * value, which is a threashold that is used when decided to use the
     * single width value or the normal value.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        // Set the single width cut in.
        gs.setSingleWidthCutIn(stack.pop());

        return ip;
    }

}
