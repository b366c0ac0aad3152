/*
 * Pops a distance and then a point index, and calls HintingUtils.movePoint with all three flags
 * false and zone argument 0, so movePoint runs with none of its optional flags set.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetPointNoFlagsZone0 extends BaseInstruction {
    SetPointNoFlagsZone0(final int opcode, final String name) {
        super(224, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int distance = stack.pop();
        final int pointIndex = stack.pop();
        // The no-flags family sets no flag; any difference between its members comes from the zone
        // number alone, here 0.
        HintingUtils.movePoint(pointIndex, distance, false, false, false, 0,
                glyph, graphicsState);

        return programCounter;
    }
}
