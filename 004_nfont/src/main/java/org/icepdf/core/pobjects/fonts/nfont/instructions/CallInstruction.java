/*
 * Implements CALL: pops a function id, fetches that function's instruction array from the graphics
 * state and runs it to completion on the shared stack, outline and graphics state, then returns pc
 * unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.CallTracker;
import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class CallInstruction extends BaseInstruction {
    CallInstruction(int opcode, String name) {
        super(43, name);
    }

    @Override
    public final int execute(HintingState state, GlyphOutline outline, int[] code, int pc, IntStack stack, GraphicsState graphicsState) {
        int functionId = stack.pop();

        int[] function;
        // An id with no stored array does nothing beyond consuming the popped value.
        if ((function = graphicsState.getIntArray(functionId)) != null) {
            CallTracker.enter();
            state.runInstructions(state, outline, function, stack, graphicsState);

            CallTracker.leave();
        }

        return pc;
    }
}
