/*
 * Moves a glyph point through HintingUtils.movePoint with all three flags false and zone argument
 * 1, using the distance popped first and the point index popped second.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetPointNoFlagsZone1 extends BaseInstruction {
    SetPointNoFlagsZone1(final int opcode, final String name) {
        super(225, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int distance = stack.pop();
        final int pointIndex = stack.pop();
        // Only the zone argument of 1 differs from the zone 0 no-flags class; the pops and the
        // returned counter are identical.
        HintingUtils.movePoint(pointIndex, distance, false, false, false, 1,
                glyph, graphicsState);

        return programCounter;
    }
}
