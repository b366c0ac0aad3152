/*
 * Instruction 0x0D copies the freedom vector onto the stack, converting each component with
 * HintingUtils.pointToStack; the vector itself is not changed.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class PushFreedomVectorInstruction extends BaseInstruction {

    PushFreedomVectorInstruction(int opcode, String name) {
        super(0x0D, name);
    }

    @Override
    public final int execute(HintingState state,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        Point2D.Float fv = graphicsState.getFreedomVector();
        // X is pushed before Y, so Y ends on top and a later instruction pops Y first.
        stack.push(HintingUtils.pointToStack(fv.x));
        stack.push(HintingUtils.pointToStack(fv.y));

        return iptr;
    }
}
