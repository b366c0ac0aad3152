/*
 * Turns the graphics state's auto-flip flag on, popping nothing and returning the pointer
 * unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetAutoFlipOnInstruction extends BaseInstruction {

    SetAutoFlipOnInstruction(int opcode, String name) {
        super(0x4D, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        // SetAutoFlipOff, opcode 0x4E, writes the same flag back to false.
        graphicsState.setAutoFlip(true);
        return iptr;
    }
}
