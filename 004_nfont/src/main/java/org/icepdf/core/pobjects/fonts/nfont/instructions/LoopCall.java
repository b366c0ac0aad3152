package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * The LOOPCALL (0x2A) instruction calls a function in the function array a certain amount of times.
 */
final class LoopCall extends BaseInstruction {

    LoopCall(int opCode, String name) {
        super(0x2A, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {

        int functionIndex = stack.pop();
        int loopCounter = stack.pop();

        // get the function
        int[] functionArray = in.getIntArray(functionIndex);
        if (functionArray != null) {
            for (int i = 0; i < loopCounter; i++) {
                hintingState.runInstructions(hintingState, outline, functionArray, stack, in);
            }
        }
        return programCounter;
    }
}
