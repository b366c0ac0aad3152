/*
 * Pops a value in font units and then a table index, scales the value by the transform's scale
 * factor with rounding, and stores it in the scaled table when the index is in range.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class WriteCvtFontUnitsInstruction extends BaseInstruction {

    WriteCvtFontUnitsInstruction(int opcode, String name) {
        super(0x70, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        int value = stack.pop();
        int pos = stack.pop();
        // For example, value 3 with scale 1.5 gives 4.5 + 0.5 = 5.0, which casts to 5.
        HintPoints hints = graphicsState.transform;
        // value read is in FUnits, and needs to be converted back to cvt format
        int scaled = (int) ((value * hints.scale) + 0.5);
        // Negative or too-large indices are ignored, but both operands have still been popped.
        if (pos >= 0 && pos < hints.scaled.length) {
            hints.scaled[pos] = scaled;
        }
        return iptr;
    }
}
