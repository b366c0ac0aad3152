package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * SFVTPV: [a]/ Set freedom vector to the projection vector. This command sets the freedom vector
 *         and the projection vector to the same vector.  You can change either vector afterwards.
 */
final class SetFreedomVectorToProjectionVector extends BaseInstruction {

    SetFreedomVectorToProjectionVector(int byteCode, String instructionName) {
        // Always registers under opcode 0x0E.
        super(0x0E, instructionName);
    }

    /**
     * Pops nothing. Afterwards SCFS and SHP mark as touched the axes where the projection vector
     * is non-zero.
     */
    @Override
    public final int execute(HintingState hs, GlyphOutline glyph, int[] program, int programCounter,
                             IntStack stack, GraphicsState gs) {

        // set the freedom vector to the projection vector, so they are now the same.
        gs.setFreedomVector(gs.getProjectionVector());

        return programCounter;
    }

}
