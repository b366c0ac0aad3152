package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Set the single width value used for distances within the single width
 * cut-in.
 */
final class SetSingleWidth extends BaseInstruction {

    SetSingleWidth(final int id, final String instruction) {
        super(0x1f, instruction);
    }

    /**
     * Set the single width value used for distances within the single width
     * cut-in.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        gs.setSingleWidthValue(stack.pop());

        return ip;
    }
}
