package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SVTCA0: SET ALL VECTORS TO Y AXIS</p>
 */
final class SetAllVectorsYAxis extends BaseInstruction {

    /**
     * Construct Instance
     */
    SetAllVectorsYAxis(final int id, final String instruction) {
        super(0x00, instruction);
    }

    /**
     * Set the projection, dual projection, and freedom vectors to the Y axis.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        gs.setFreedomVector(GraphicsState.yAxis);
        gs.setProjectionVector(GraphicsState.yAxis);
        gs.setDualProjectionVector(GraphicsState.yAxis);

        return ip;
    }
}
