package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SPVTCA1: SET PROJECTION VECTOR TO X AXIS</p>
 */
final class SetProjectionVectorXAxis extends BaseInstruction {

    /**
     * Construct Instance
     */
    SetProjectionVectorXAxis(final int id, final String instruction) {
        super(0x03, instruction);
    }

    /**
     * Set both the projection and dual projection vectors to the X axis. This is
     * different from instruction 0x01 (SetAllVectorsXAxis) only because
     * this does not set the freedom vector.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        gs.setProjectionVector(GraphicsState.xAxis);
        gs.setDualProjectionVector(GraphicsState.xAxis);

        return ip;
    }
}
