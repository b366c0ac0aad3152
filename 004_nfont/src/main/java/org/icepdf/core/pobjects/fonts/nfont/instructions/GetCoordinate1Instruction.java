/*
 * Pops a point number, reads its x and y at zone index 2 + zp2, projects them onto the projection
 * vector and pushes the result.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class GetCoordinate1Instruction extends BaseInstruction {

    GetCoordinate1Instruction(int opcode, String name) {
        super(0x47, name);
    }

    @Override
    public final int execute(HintingState hintingState,
                             GlyphOutline outline,
                             int[] instructions,
                             int iptr,
                             IntStack stack,
                             GraphicsState graphicsState) {

        // Both reads below add 2 to zp2, so with zp2 = 1 the outline is read at zone index 3
        // rather than the 1 that GetCoordinate0 would use.
        int p2 = stack.pop();
        // fixed point
        int x = outline.getXCoord(2 + graphicsState.zp2, p2);
        int y = outline.getYCoord(2 + graphicsState.zp2, p2);
        x = HintingUtils.project(graphicsState.getProjectionVector(), x, y);
        stack.push(x);
        return iptr;
    }
}
