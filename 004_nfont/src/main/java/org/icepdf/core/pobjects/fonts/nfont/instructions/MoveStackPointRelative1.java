package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Pops a distance d and a point p, then moves p in zp1 so that its projected
 * distance to rp0 in zp0 becomes d, truncating the movement to whole units.
 * Afterwards rp1 is set to the old rp0, and rp2 and rp0 to p.
 */
final class MoveStackPointRelative1 extends BaseInstruction {

    MoveStackPointRelative1(int opcode, String name) {
        super(59, name);
    }

    /**
     * Executes the current instruction.
     *
     * @param glyf             Current glyf that contains the glyph outline.
     * @param instructions     current set of instructions.
     * @param instructionPC    location of the current instruction pointer.
     * @param stack            the instruction stack.
     * @param graphicsState    the currence graphics state.
     * @return The current value of the instruction pointer.
     */
    @Override
    public final int execute( HintingState hintingState, GlyphOutline glyf,int[] instructions,
                        int instructionPC, final IntStack stack, GraphicsState graphicsState ){

        // General algorithm:
        //  1) Project the unmoved position of the point onto the projection vector
        //     - this is the reference position for the calculation of the
        //      distance
        //  2) Move the point along the free vector to its intended position.

        // pop the distance and the point number
        int d = stack.pop();
        // The point number lies beneath the distance on the stack, so the distance is popped
        // first.
        int point = stack.pop();

        // zp1's point x,y values;
        float x = glyf.getXCoord(graphicsState.zp1, point);
        float y = glyf.getYCoord(graphicsState.zp1, point);
        // reference point rp0 in zp0
        int rp0 = graphicsState.rp0;
        // rp0 is read before rp0 is reassigned below, so the distance is measured from the
        // previous reference. Example: d 64 with a current projected gap of 40 needs a move of 24.
        int refX = glyf.getXCoord(graphicsState.zp0, rp0);
        int refY = glyf.getYCoord(graphicsState.zp0, rp0);

        // new distance that must exist between the two points
        Point2D.Float projectionVector = graphicsState.getProjectionVector();
        int distance = d -
                ( HintingUtils.project(projectionVector, x, y) -
                        HintingUtils.project(projectionVector,
                        refX, refY));

        // movement vector
        Point2D.Float vector = HintingUtils.getMoveVector(distance, graphicsState);

        // apply the vector factor.
        x = x + (int) vector.x;
        // The int cast truncates each component toward zero before it is added. A vector of (0,
        // 23.7) moves y by 23, and -23.7 moves it by -23.
        y = y + (int) vector.y;

        // touch the z1 point
        if (graphicsState.getFreedomVector().x != 0)  {
            // Only axes with a non-zero freedom vector component are marked touched; a zero
            // component leaves that axis flag as it was.
            glyf.setXTouched(graphicsState.zp1, point, true);
        }
        if (graphicsState.getFreedomVector().y != 0)  {
            glyf.setYTouched(graphicsState.zp1, point, true);
        }

        // store the new point
        glyf.setXCoordRounded(graphicsState.zp1, point, x);
        glyf.setYCoordRounded(graphicsState.zp1, point, y);

        // rp1 ← rp0; rp2 ← p; rp0 ← p
        graphicsState.rp1 = graphicsState.rp0;
        graphicsState.rp2 = point;
        // rp1 must take the old rp0 before rp0 becomes p; reversing these lines would set both to
        // p. Because rp0 advances each time, repeated calls chain from point to point.
        graphicsState.rp0 = point;

        // Both operands come from the stack, so the pointer is returned unchanged.
        return instructionPC;
    }
}
