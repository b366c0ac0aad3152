/*
 * Floors the top stack value. It converts the value with scaleStackValue, floors it as a double,
 * narrows it to float, converts it back with floorToStack and pushes it, so one value is popped
 * and one pushed.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class FloorInstruction extends BaseInstruction {

    FloorInstruction(int opcode, String name) {
        super(0x66, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        // do a double percision floor operation
        stack.push(
                HintingUtils.floorToStack(
                        (float) Math.floor(HintingUtils.scaleStackValue(
                                stack.pop()))));
        // The operand comes only from the stack, so the pointer is returned unchanged.
        return iptr;
    }
}
