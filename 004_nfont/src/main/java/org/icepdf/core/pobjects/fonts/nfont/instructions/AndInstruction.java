/*
 * Logical AND for the hinting stack: pops two values, treats any nonzero value as true, and pushes
 * 1 if both are true, else 0.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class AndInstruction extends BaseInstruction {
    AndInstruction(int opcode, String name) {
        super(90, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        boolean first = stack.pop() != 0;
        boolean second;
        // The pop sits to the left of &&, so both values are always consumed even when first is
        // false; e.g. popping 5 and 0 pushes 0.
        if (((second = stack.pop() != 0)) && first) {

            stack.push(1);
        } else {

            stack.push(0);
        }
        return pc;
    }
}
