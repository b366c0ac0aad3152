/*
 * Moves a glyph point through HintingUtils.movePoint, using the distance on top of the stack and
 * the point index under it, with flags true, false, false and zone argument 0.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetPointDistZone0 extends BaseInstruction {
    SetPointDistZone0(final int opcode, final String name) {
        super(225, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int distance = stack.pop();
        final int pointIndex = stack.pop();
        // The third flag is false here, which is the only difference from the round-distance zone
        // 0 class; the stack use and returned counter are identical.
        HintingUtils.movePoint(pointIndex, distance, true, false, false, 0,
                glyph, graphicsState);

        return programCounter;
    }
}
