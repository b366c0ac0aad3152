package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * SFVTL[0]: Set freedom vector parallel to the line between two points.
 */
final class SetFreedomVectorToLine extends BaseInstruction {
    
    SetFreedomVectorToLine(int byteCode, String instructionName) {
        // Always registers under opcode 0x08.
        super(0x08, instructionName);
    }
    
    @Override
    public final int execute(HintingState hs, GlyphOutline glyph, int[] program, int programCounter, IntStack stack, GraphicsState gs) {
        
        // The point on top of the stack is read from zp2, and the one below it from zp1.
        int p1 = stack.pop(); // the second point index
        int p2 = stack.pop(); // the first point index
        
        // lets get them as currently mapped in the realized contours
        Point2D.Float vector1 = HintingUtils.getPointVector(glyph, gs.zp1, p2);
        Point2D.Float vector2 = HintingUtils.getPointVector(glyph, gs.zp2, p1);
        
        // create a normalized vector between point a and point b
        Point2D.Float fv = HintingUtils.getLineVector(vector2, vector1);
        // The result becomes the freedom vector. Its non-zero components decide which axes
        // SCFS and SHP mark as touched.
        gs.setFreedomVector(fv);
        
        return programCounter;
    }
    
}
