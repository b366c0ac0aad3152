package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class FlipRangeOnInstruction extends BaseInstruction {

    /**
     * FLIPRGON
     * Flip range on
     * 0x81
     * $2, ..., $1 (point numbers)
     * Push:    none
     * Set:    Flags of specified points
     * <p/>
     * Sets the On Curve flag to the value of one (already a
     * valid glyph point).
     * <p/>
     * $1 is the point number on which the flipping of the On
     * Curve flag starts. $2 is the point number on which the
     * flipping of the On Curve flag ends.
     * <p/>
     * Example: The instruction sequence "FLIPRGON 3 7" has
     * the following effect: Glyph points 3,4,5,6,7 are set
     * to the On Curve value.
     * <p/>
     * For details see the entry for FLIPRGOFF (Flip On Off).
     *
     */
    FlipRangeOnInstruction(int opcode, String name) {
        super(0x81, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        int flags, $2 = stack.pop(), $1 = stack.pop();

        // start from $1 to $2 flags
        for (int i = $1; i <= $2; i++) {
            // have the flags
            flags = outline.getFlag(i);
            // do | here
            flags = (flags | (1 & 0x01));

            outline.setFlag(i, (byte) flags);
        }
        return iptr;
    }
}
