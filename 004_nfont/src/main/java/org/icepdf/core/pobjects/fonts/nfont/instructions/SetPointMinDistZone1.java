/*
 * Moves the point whose index lies under the popped distance, through HintingUtils.movePoint with
 * flags false, true, false and zone argument 1. The stack loses two values and the counter is
 * returned unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetPointMinDistZone1 extends BaseInstruction {
    SetPointMinDistZone1(final int opcode, final String name) {
        super(233, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int distance = stack.pop();
        final int pointIndex = stack.pop();
        // The only literal that differs from the zone 0 min-dist variant is the final 1 passed
        // here.
        HintingUtils.movePoint(pointIndex, distance, false, true, false, 1,
                glyph, graphicsState);

        return programCounter;
    }
}
