package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Pops a distance d and a point p, then moves p in zp1 so that its projected
 * distance to rp0 in zp0 becomes d. Afterwards rp1 is set to rp0 and rp2 to p.
 */
final class MoveStackPointRelative0 extends BaseInstruction {

    MoveStackPointRelative0(int opcode, String name) {
        super(58, name);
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
    public final int execute( HintingState hintingState, GlyphOutline glyf, int[] instructions,
                        int instructionPC, final IntStack stack, GraphicsState graphicsState ){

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
        // The reference point rp0 is read from zp0, while the moved point comes from zp1, and the
        // two zones may differ. The move is d minus the current projected gap: with d 64 and a gap
        // of 40, the point moves a further 24.
        int refX = glyf.getXCoord(graphicsState.zp0, rp0);
        int refY = glyf.getYCoord(graphicsState.zp0, rp0);

        // new distance that must exist between the two points
        int distance = d -
                ( HintingUtils.project(graphicsState.getProjectionVector(), x, y) -
                        HintingUtils.project(graphicsState.getProjectionVector(),
                        refX, refY));

        // movement vector
        Point2D.Float vector = HintingUtils.getMoveVector( distance, graphicsState );

        // apply the vector factor.
        x = x + vector.x;
        // The fractional parts of the vector are kept here. MoveStackPointRelative1 instead
        // truncates each component before adding it.
        y = y + vector.y;

        // touch the z1 point
        if (graphicsState.getFreedomVector().x != 0)  {
            // Touched flags follow the freedom vector. An axis whose component is exactly
            // zero is left unmarked, even if the point moved along it.
            glyf.setXTouched(graphicsState.zp1, point, true);
        }
        if (graphicsState.getFreedomVector().y != 0)  {
            glyf.setYTouched(graphicsState.zp1, point, true);
        }

        // store the new point
        glyf.setXCoordRounded(graphicsState.zp1, point, x);
        glyf.setYCoordRounded(graphicsState.zp1, point, y);

        // rp1 ← rp0; rp2 ← p;
        graphicsState.rp1 = graphicsState.rp0;
        // rp0 is left unchanged, so repeated calls all measure from the same reference point.
        graphicsState.rp2 = point;

        // Both operands come from the stack, so the pointer is returned unchanged.
        return instructionPC;
    }
}
