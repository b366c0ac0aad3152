/*
 * Implements SDS: pops one value and stores it unchanged as the graphics state's delta shift,
 * returning the program counter as given because no inline bytes follow.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * SDS: Sets the delta shift to the value popped from the stack.
 */
final class SetDeltaShift extends BaseInstruction {

    SetDeltaShift(int byteCode, String instructionName) {
        super(0x5F, instructionName);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline glyphOutline,
                             int[] program, int programCounter, IntStack stack,
                             GraphicsState gs) {

        // Only the top entry is consumed; anything below it stays for later instructions.
        int pop = stack.pop();

        gs.setDeltaShift(pop);

        return programCounter;
    }

}
