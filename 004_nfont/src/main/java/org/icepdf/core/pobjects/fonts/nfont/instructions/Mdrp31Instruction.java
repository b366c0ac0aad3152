/*
 * Moves one glyph point relative to a reference point. It pops the point's index and hands it to
 * HintingUtils.moveRelative with all three flags true and a trailing argument of 3, and the
 * measuring and the point update happen inside that call.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Mdrp31Instruction extends BaseInstruction {
    Mdrp31Instruction(final int opcode, final String name) {
        super(223, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        final int pointIndex = stack.pop();
        HintingUtils.moveRelative(pointIndex, true, true, true, 3, glyph,
                graphicsState);

        // Only one value is consumed from the stack, and the counter comes back as it was, so the
        // interpreter resumes at the next opcode.
        return programCounter;
    }
}
