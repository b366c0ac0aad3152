/*
 * Shifts the points of one zone by how far reference point rp1 in zone zp0 has moved along the
 * projection vector, with rp1 itself left in place. The zone number is popped from the stack. The
 * coordinates are changed component by component and written back, and no touched flags are set.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.geom.Point2D;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SHZ[1]: SHIFT ZONE BY RP1</p>
 */
final class ShiftZoneByRp1 extends BaseInstruction {

    ShiftZoneByRp1(final int id, final String instruction) {
        super(0x37, instruction);
    }

    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] intBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        // SHZ[1]: shift zone by rp1

        int zone = stack.pop();

        // Shift rp dist px
        int dRp2 = (HintingUtils.projectDistance(gs.getProjectionVector(), gs.zp0, gs.rp1) - HintingUtils.projectDistance(
                gs.getProjectionVector(), gs.zp0 + 2, gs.rp1));

        Point2D.Float pv = HintingUtils.shiftVector(dRp2, gs);

        int n = go.getComponentCount();
        // fi counts the points of earlier components, so fi+k is a glyph-wide point index that can
        // be compared with rp1.
        int fi=0;//index
        for (int i= 0;i<n;i++) {
        	
        int[] hisX = go.getXCoordArray(zone,i) ;
        int[] hisY= go.getYCoordArray(zone,i) ;

        for (int k = 0; k < hisX.length; k++) {

            // If the popped zone equals zp0, every point is skipped. Otherwise only the point
            // whose glyph-wide index equals rp1 is skipped.
            if(zone != gs.zp0 && (fi+k) != gs.rp1) {
                // Adding 0.5 and truncating rounds the offset. For example, x 100 with pv.x 2.6
                // gives (int)103.1, which is 103.
                hisX[k] = (int)(hisX[k] + (pv.x + 0.5f));
                hisY[k] = (int)(hisY[k] + (pv.y + 0.5f));
            }
        }
        fi+=hisX.length;
        // The changed arrays are stored back with the setters after each component.
        go.setXCoordArray(zone,i,hisX);
        go.setYCoordArray(zone,i,hisY);
        }
        return ip;
    }
}
