/*
 * Turns the graphics state's auto-flip flag off, popping nothing and returning the pointer
 * unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SetAutoFlipOffInstruction extends BaseInstruction {

    SetAutoFlipOffInstruction(int opcode, String name) {
        super(0x4E, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {
        // SetAutoFlipOn, opcode 0x4D, writes the same flag back to true.
        graphicsState.setAutoFlip(false);
        return iptr;
    }
}
