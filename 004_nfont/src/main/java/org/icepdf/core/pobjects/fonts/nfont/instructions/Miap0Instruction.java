/*
 * Moves one point of the zone named by zp0 so that its projection equals a value looked up through
 * graphicsState.transform, which runProgram in HintingState sets to the current hint zones. The
 * point's position is projected onto the projection vector. HintingUtils.computeOffset turns the
 * gap to the looked-up value into an x/y offset, and the point is written back rounded. Touched
 * flags and both reference points, rp0 and rp1, are then updated so that later instructions build
 * on this point.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Will modify the reference point value.
 */
final class Miap0Instruction extends BaseInstruction {
    Miap0Instruction(final int opcode, final String name) {
        super(62, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        // The value index sits on top of the stack and the point index lies below it, so they must
        // be popped in this order.
        final int valueIndex = stack.pop();
        final int pointIndex = stack.pop();
        final int cvtValue = graphicsState.transform.getValue(valueIndex);
        final float oldX = glyph.getXCoord(graphicsState.zp0,
                pointIndex);
        final float oldY = glyph.getYCoord(graphicsState.zp0,
                pointIndex);
        final int projection = HintingUtils.project(graphicsState
                .getProjectionVector(), oldX, oldY);

        // No cut-in or grid rounding is applied to the target here. For a looked-up value of 640
        // and a projection of 600, the difference of 40 goes straight to computeOffset.
        final Point2D.Float offset = HintingUtils.computeOffset(cvtValue
                - projection, graphicsState);
        final float newX = oldX + offset.x;
        final float newY = oldY + offset.y;

        // MIAP - cvtValue, pointIndex
        glyph.setXCoordRounded(graphicsState.zp0, pointIndex, newX);
        glyph.setYCoordRounded(graphicsState.zp0, pointIndex, newY);

        // Only the axes where the freedom vector is nonzero are marked touched. A vector
        // of (0, 1) marks only Y.
        if (graphicsState.getFreedomVector().x != 0) {
            glyph.setXTouched(graphicsState.zp0, pointIndex, true);
        }
        if (graphicsState.getFreedomVector().y != 0) {
            glyph.setYTouched(graphicsState.zp0, pointIndex, true);
        }

        // Later instructions that read rp0 or rp1 measure from this point.
        graphicsState.rp1 = pointIndex;
        graphicsState.rp0 = pointIndex;

        return programCounter;
    }
}
