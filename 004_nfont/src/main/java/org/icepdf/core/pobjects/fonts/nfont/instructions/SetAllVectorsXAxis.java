package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SVTCA1: SET ALL VECTORS TO X AXIS</p>
 */
final class SetAllVectorsXAxis extends BaseInstruction {

    /**
     * Construct Instance
     */
    SetAllVectorsXAxis(final int id, final String instruction) {
        super(0x01, instruction);
    }

    /**
     * Set the projection, dual projection, and freedom vectors to the X axis.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        gs.setFreedomVector(GraphicsState.xAxis);
        gs.setProjectionVector(GraphicsState.xAxis);
        gs.setDualProjectionVector(GraphicsState.xAxis);

        return ip;
    }
}
