package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>Instruction (0x8E) that sets the control flag chosen by the selector popped from the stack
 * to the value popped after it.
 */
final class SetControlFlags extends BaseInstruction {

    SetControlFlags(int opCode, String name) {
        super(0x8E, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        int selector = stack.pop();
        int value = stack.pop();
        if (selector == 1) {
            in.setExecutionInhibited(value == 1);
        } else if (selector == 2) {
            hintingState.setResetState(value == 2);
        }
        return programCounter;
    }
}
