/*
 * Pops a distance and then the point index beneath it, and hands both to HintingUtils.movePoint
 * with flags true, false, true and a zone argument of 3. All of the point movement is done by
 * movePoint.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetPointDistRoundZone3 extends BaseInstruction {
    SetPointDistRoundZone3(final int opcode, final String name) {
        super(228, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int distance = stack.pop();
        final int pointIndex = stack.pop();
        // Apart from the zone argument of 3, this call matches the round-distance zone 0 variant,
        // so only that value separates the two.
        HintingUtils.movePoint(pointIndex, distance, true, false, true, 3,
                glyph, graphicsState);

        return programCounter;
    }
}
