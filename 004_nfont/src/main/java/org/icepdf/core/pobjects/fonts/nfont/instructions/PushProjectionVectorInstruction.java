/*
 * Instruction 0x0C copies the projection vector onto the stack, converting each component with
 * HintingUtils.pointToStack, and leaves the vector and program pointer unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class PushProjectionVectorInstruction extends BaseInstruction {

    PushProjectionVectorInstruction(int opcode, String name) {
        super(0x0C, name);
    }

    @Override
    public final int execute(HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

       Point2D.Float proj = graphicsState.getProjectionVector();
        // Same order as the freedom-vector push: X goes first, so Y is on top afterwards.
        stack.push(HintingUtils.pointToStack(proj.x));
        stack.push(HintingUtils.pointToStack(proj.y));

        return iptr;
    }
}
