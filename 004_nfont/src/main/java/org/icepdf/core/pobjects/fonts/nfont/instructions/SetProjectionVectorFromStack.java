/*
 * Handles opcode 0x0a by popping two stack values, converting each with HintingUtils.fixedToFloat
 * and storing them as the new projection vector; the dual projection and freedom vectors are left
 * unchanged, and the pair is stored as popped.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Sets the projection vector.
 */
final class SetProjectionVectorFromStack extends BaseInstruction {

    SetProjectionVectorFromStack(final int id, final String instruction) {
        super(0x0a, instruction);
    }

    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int buffer[], final int ip,
                            final IntStack stack, final GraphicsState gs) {


        // Pop y followed by x off the stack
        float y = HintingUtils.fixedToFloat(stack.pop());
        // x lies below y on the stack, so it comes off second.
        float x = HintingUtils.fixedToFloat(stack.pop());
        gs.setProjectionVector(new Point2D.Float(x, y));

        return ip;
    }
}
