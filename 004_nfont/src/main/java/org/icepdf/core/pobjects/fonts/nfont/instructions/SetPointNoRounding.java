package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * The MDAP[0] (0x2E) instruction:
 * <p>Sets rp0 and rp1 to the point popped from the stack and marks the point as touched
 * on each axis where the freedom vector is non-zero, without moving it.</p>
 */
final class SetPointNoRounding extends BaseInstruction {

    SetPointNoRounding(int opCode, String name) {
        super(0x2E, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        int point = stack.pop();

        in.rp1 = point;
        in.rp0 = point;
        // determine the operation set
        Point2D.Float freedomVector = in.getFreedomVector();
        if (freedomVector.x != 0) {
            outline.setXTouched(in.zp0, point, true);
        }
        if (freedomVector.y != 0) {
            outline.setYTouched(in.zp0, point, true);
        }
        return programCounter;
    }

}
