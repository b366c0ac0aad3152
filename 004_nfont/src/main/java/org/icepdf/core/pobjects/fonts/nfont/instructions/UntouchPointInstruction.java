/*
 * Pops one point number and clears its touched flags in zone zp0. It clears the flag on each axis
 * where the freedom vector has a nonzero component, and it leaves the coordinates and the program
 * counter unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class UntouchPointInstruction extends BaseInstruction {

    UntouchPointInstruction(int opcode, String name) {
        super(0x29, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        int p = stack.pop();
        Point2D.Float fv = graphicsState.getFreedomVector();
        // If the freedom vector is diagonal, both flags are cleared. If it lies on one axis, only
        // that axis's flag is cleared.
        if (fv.x != 0.0F) {
            outline.setXTouched(graphicsState.zp0, p, false);
        }
        if (fv.y != 0.0F) {
            outline.setYTouched(graphicsState.zp0, p, false);
        }
        return iptr;
    }
}
