/*
 * Pops a distance and then a point index, and passes them to HintingUtils.movePoint with flags
 * false, true, true and zone argument 0. Both the second and third flags are set in this family.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetPointMinRoundZone0 extends BaseInstruction {
    SetPointMinRoundZone0(final int opcode, final String name) {
        super(236, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int distance = stack.pop();
        final int pointIndex = stack.pop();
        // The min-round classes keep this flag pattern and change only the final zone number, here
        // 0.
        HintingUtils.movePoint(pointIndex, distance, false, true, true, 0,
                glyph, graphicsState);

        return programCounter;
    }
}
