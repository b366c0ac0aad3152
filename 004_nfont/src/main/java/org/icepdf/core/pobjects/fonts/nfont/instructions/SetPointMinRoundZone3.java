package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * This behaves like SetPointMinRoundZone1, with the same flags, but with zone 3, and registers
 * opcode 239.
 */
final class SetPointMinRoundZone3 extends BaseInstruction {
    SetPointMinRoundZone3(final int opcode, final String name) {
        super(239, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        // The distance is popped first and the point index second, as in every set-point
        // instruction.
        final int distance = stack.pop();
        final int pointIndex = stack.pop();
        HintingUtils.movePoint(pointIndex, distance, false, true, true, 3,
                glyph, graphicsState);

        return programCounter;
    }
}
