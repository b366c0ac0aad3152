/*
 * CEILING: pops a fixed-point value, rounds it up through float and Math.ceil, and pushes it back
 * as fixed-point.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class CeilingInstruction extends BaseInstruction {
    CeilingInstruction(int opcode, String name) {
        super(103, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        // Rounding goes toward positive infinity, e.g. 1.25 gives 2.0 and -1.5 gives -1.0.
        stack.push(HintingUtils.floatToFixed((float) Math.ceil(HintingUtils.fixedToFloat(stack.pop()))));

        return pc;
    }
}
