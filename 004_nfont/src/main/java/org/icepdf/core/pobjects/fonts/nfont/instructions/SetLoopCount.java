package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>SLOOP[] - Set the loop count to the value popped from the stack.  This
 * sets the number of times a looping instruction is executed.</p>
 */
final class SetLoopCount extends BaseInstruction {

    /**
     * Construct Instance
     */
    SetLoopCount(final int id, final String instruction) {
        super(0x17, instruction);
    }

    /*
     * Set the loop count of the graphics state.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] iBuf, final int ip, final IntStack stack,
                            GraphicsState gs) {

        // Pop the count from the stack so we can continue executing.
        int actualCount = stack.pop();

        gs.setLoopCount(actualCount);

        return ip;
    }
}
