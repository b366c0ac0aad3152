/*
 * Shifts the points of one zone by how far reference point rp2 in zone zp1 has moved along the
 * projection vector, with rp2 itself left in place. The zone number is popped from the stack. The
 * coordinates are changed component by component and written back, and no touched flags are set.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SHZ[0]: SHIFT ZONE BY RP2</p>
 */
final class ShiftZoneByRp2 extends BaseInstruction {

    ShiftZoneByRp2(final int id, final String instruction) {
           super(0x36, instruction);
    }

    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] iBuf, final int ip, final IntStack iStack,
                            GraphicsState gs) {

        int zone = iStack.pop();

        // Shift rp dist px
        int dRp2 = (HintingUtils.projectDistance(gs.getProjectionVector(),
            gs.zp1, gs.rp2) -
            HintingUtils.projectDistance(gs.getProjectionVector(),
                gs.zp1+2, gs.rp2));

        Point2D.Float pv = HintingUtils.shiftVector(dRp2,gs);

        int noOfComp = go.getComponentCount();
        // fi holds the number of points in earlier components, so fi+k is the point's glyph-wide
        // index.
        int fi=0;//index
        for (int i=0;i<noOfComp;i++) {
        	
 int[] hisX = go.getXCoordArray(zone,i); 
 int[] hisY = go.getYCoordArray(zone,i); 
 for (int k = 0; k < hisX.length; k++) {
     // Popping zone zp1 itself skips every point. Otherwise only the point whose glyph-wide index
     // equals rp2 keeps its position.
     if (zone != gs.zp1 && (fi+k) != gs.rp2) {
         // The offset is rounded by adding 0.5 and truncating. For example, pv.y 1.4 gives
         // (int)(y+1.9), so y 50 becomes 51.
         hisX[k] = (int)(hisX[k] + (pv.x+0.5f)) ;
         hisY[k] = (int)(hisY[k] + (pv.y+0.5f)) ;
     }
 }
 fi+=hisX.length;
 go.setXCoordArray(zone,i,hisX); 
 go.setYCoordArray(zone,i,hisY); 
        }

        return ip;
    }
}
