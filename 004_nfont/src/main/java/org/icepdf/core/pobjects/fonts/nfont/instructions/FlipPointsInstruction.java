package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class FlipPointsInstruction extends BaseInstruction {

    /**
     * FLIPPT
     * Flip Points
     * 0x80
     * Pop:    $1, $2,..., (point numbers)
     * Push:   none
     * Set:    flags of "on curve"
     * <p/>
     * Flips the On Curve flag of each popped point. The point's on curve
     * flag can be set to "on curve" (0x01) or "off curve" (0x00). The On
     * Curve flag of a point defines how the point is part of the
     * outline. For example, the glyph outlines often consist
     * of a sequence of points that alternatively lie on and
     * off the curve.
     * <p/>
     * The number of points flipped is the loop count of the graphics
     * state, which is reset to 1 afterwards.
     */
    FlipPointsInstruction(int opcode, String name) {
        super(0x80, name);
    }

    /**
     * @param hintingState  unused
     * @param outline       used
     * @param instructions  unused
     * @param iptr          used
     * @param stack         used
     * @param graphicsState used
     * @return current instruction pointer.
     */
    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        int pointNumber;
        int flags, loopCount = graphicsState.getLoopCount();
        for (int i = 0; i < loopCount; i++) {
            // we don't flip the points, we flip the flags
            pointNumber = stack.pop();
            flags = outline.getFlag(pointNumber);
            // do ^ here
            flags = flags ^ ((byte) (1 & 0xFF));
            outline.setFlag(pointNumber, (byte) flags);
        }
        graphicsState.setLoopCount(1);
        return iptr;
    }
}
