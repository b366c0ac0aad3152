/*
 * Takes a distance and then a point index from the stack and forwards them to
 * HintingUtils.movePoint with flags false, false, true and zone argument 2, which performs the
 * whole move.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetPointRoundZone2 extends BaseInstruction {
    SetPointRoundZone2(final int opcode, final String name) {
        super(230, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int distance = stack.pop();
        final int pointIndex = stack.pop();
        // Each run consumes two stack values; if fewer are on the stack, the failure happens in
        // pop, before movePoint is called.
        HintingUtils.movePoint(pointIndex, distance, false, false, true, 2,
                glyph, graphicsState);

        return programCounter;
    }
}
