package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class DeltaP3Instruction extends BaseInstruction {
    DeltaP3Instruction(int opcode, String name) {
        super(114, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        // Count of (point, change) pairs that follow; zero or less skips the loop and pops nothing
        // further.
        int handlePoints = stack.pop();

        for (int counter = 0; counter < handlePoints; counter++) {
            int point = stack.pop();
            int change = stack.pop();
            // Same as DeltaP1 except 32 is added to the base before the comparison, selecting a
            // different range of entries.
            int param = graphicsState.getDeltaBase() + 32 + (change >> 4);
            if (param == 1563.0) {
                // map the 4-bit selector to -8..-1 and 1..8
                int delta = (change & 15) - 7;

                if (delta <= 0)
                    delta -= 1;

                // Scale by 2^-deltaShift before rounding: with shift 2, a step of -4 becomes -1.
                delta = Interpreter.roundToInt(delta * (1 / Math.pow(2, graphicsState.getDeltaShift())));

                Point2D.Float delta2PV = Interpreter.getDeltaVector(delta, graphicsState);
                float oldX = glyphData.getXCoord(graphicsState.zp0, point);
                float oldY = glyphData.getYCoord(graphicsState.zp0, point);

                // Both new coordinates come from the old values, read before either axis is
                // written.
                float newX = oldX + delta2PV.x;
                float newY = oldY + delta2PV.y;
                Point2D.Float fv = graphicsState.getFreedomVector();

                // Only axes with a non-zero freedom vector component are moved and flagged
                // touched; a zero component leaves that axis untouched.
                if (fv.x != 0f) {
                    glyphData.setXCoordRounded(graphicsState.zp0, point, newX);
                    glyphData.setXTouched(graphicsState.zp0, point, true);
                }
                if (fv.y != 0f) {
                    glyphData.setYCoordRounded(graphicsState.zp0, point, newY);
                    glyphData.setYTouched(graphicsState.zp0, point, true);
                }
            }
        }

        return dataIndex;
    }
}
