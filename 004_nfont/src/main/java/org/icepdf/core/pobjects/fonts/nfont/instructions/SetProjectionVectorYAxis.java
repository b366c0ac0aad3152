package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SPVTCA0: SET PROJECTION VECTOR TO Y AXIS</p>
 */
final class SetProjectionVectorYAxis extends BaseInstruction {

    /**
     * Construct Instance
     */
    SetProjectionVectorYAxis(final int id, final String instruction) {
        super(0x02, instruction);
    }

    /**
     * Set both the projection and dual projection vectors to the Y axis. This is
     * different from instruction 0x00 (SetAllVectorsYAxis) only because
     * this does not set the freedom vector.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        gs.setProjectionVector(GraphicsState.yAxis);
        gs.setDualProjectionVector(GraphicsState.yAxis);

        return ip;
    }
}
