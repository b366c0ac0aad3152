/*
 * Moves a zp0 point toward a looked-up target, as the sibling instruction does, but first filters
 * the target by the control value cut-in and then rounds it to the grid through graphicsState. The
 * point is shifted by the offset from computeOffset and stored rounded. It is then marked touched
 * on each axis where the freedom vector is nonzero and made both rp0 and rp1.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Will modify the reference points.
 * 
 */
final class Miap1Instruction extends BaseInstruction {
    Miap1Instruction(final int opcode, final String name) {
        super(63, name);
    }

    @Override
    public final int execute(final HintingState hintingState,
                             final GlyphOutline glyph, final int[] program,
                             int programCounter, final IntStack stack,
                             final GraphicsState graphicsState) {
        // Same pop order as MIAP[0]: the CVT index is on top and the point index
        // below it.
        final int cvtIndex = stack.pop();
        final int pointIndex = stack.pop();
        int cvtValue = graphicsState.transform.getValue(cvtIndex);
        final float oldX = glyph.getXCoord(graphicsState.zp0, pointIndex);
        final float oldY = glyph.getYCoord(graphicsState.zp0, pointIndex);
        final int pointDistance = HintingUtils.project(graphicsState
                .getProjectionVector(), oldX, oldY);

        // outside the cut-in the current point distance is used instead
        final int difference = cvtValue - pointDistance;
        // For example, a looked-up value of 640 against a projected distance of 500 gives a
        // difference of 140. With a cut-in of 68 the point keeps its own distance of 500, while a
        // difference of only 40 would keep 640.
        if (Math.abs(difference) > graphicsState.getControlValueCutIn()) {
            cvtValue = pointDistance;
        }

        // round the value to the grid
        cvtValue = HintingUtils.roundToInt(graphicsState.roundToGrid(
                HintingUtils.fromFixedPoint(cvtValue)));

        // The offset is measured from the unrounded projection, so a point whose projection
        // already equals the rounded target gets a zero offset and stays put.
        final int pointDifference = cvtValue - pointDistance;
        final Point2D.Float offset = HintingUtils.computeOffset(pointDifference,
                graphicsState);
        final float newX = oldX + offset.x;
        final float newY = oldY + offset.y;

        // MIAP - cvtValue, pointIndex
        glyph.setXCoordRounded(graphicsState.zp0, pointIndex, newX);
        glyph.setYCoordRounded(graphicsState.zp0, pointIndex, newY);

        if (graphicsState.getFreedomVector().x != 0) {
            glyph.setXTouched(graphicsState.zp0, pointIndex, true);
        }
        if (graphicsState.getFreedomVector().y != 0) {
            glyph.setYTouched(graphicsState.zp0, pointIndex, true);
        }

        graphicsState.rp1 = pointIndex;
        graphicsState.rp0 = pointIndex;

        return programCounter;
    }
}
