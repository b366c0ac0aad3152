/*
 * Takes two stack values, the distance on top and the point index below, and moves that point
 * through HintingUtils.movePoint with flags false, true, true and zone argument 2.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetPointMinRoundZone2 extends BaseInstruction {
    SetPointMinRoundZone2(final int opcode, final String name) {
        super(238, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int distance = stack.pop();
        final int pointIndex = stack.pop();
        // Only the zone argument separates this from the other min-round classes, and the graphics
        // state is passed through to movePoint unchanged.
        HintingUtils.movePoint(pointIndex, distance, false, true, true, 2,
                glyph, graphicsState);

        return programCounter;
    }
}
