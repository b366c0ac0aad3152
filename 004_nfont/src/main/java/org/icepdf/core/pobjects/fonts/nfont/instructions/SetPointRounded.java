package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The MDAP[1] (Move Direct Absolute Point) (0x2F) instruction:
 * <p>Sets rp0 and rp1 to the point popped from the stack and moves the point along the
 * freedom vector so that its projection is rounded to the grid.</p>
 */
final class SetPointRounded extends BaseInstruction {

    SetPointRounded(int opCode, String name) {
        super(0x2F, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        int point = stack.pop();
        Point2D.Float freedomVector = in.getFreedomVector();

        in.rp1 = point;
        in.rp0 = point;
        float xCoord = outline.getXCoord(in.zp0, point);
        float yCoord = outline.getYCoord(in.zp0, point);
        // convert to projection to project onto glyph projection vector
        int projectedCoord = HintingUtils.project(in.getProjectionVector(), xCoord, yCoord);
        // scale the glyph width for current font size
        int sp = HintingUtils.scaleValue(projectedCoord);
        // apply rounding to the scaled version
        sp = HintingUtils.truncate(in.roundToGrid(sp));
        // distance from the current projection to the rounded one
        sp -= projectedCoord;
        // attempt to move the point along the correct vector
        Point2D.Float moveVector = HintingUtils.freedomMovement(sp, in);
        xCoord += moveVector.x;
        yCoord += moveVector.y;
        outline.setXCoordRounded(in.zp0, point, xCoord);
        outline.setYCoordRounded(in.zp0, point, yCoord);
        if (freedomVector.x != 0) {
            outline.setXTouched(in.zp0, point, true);
        }
        if (freedomVector.y != 0) {
            outline.setYTouched(in.zp0, point, true);
        }
        return programCounter;
    }

}
