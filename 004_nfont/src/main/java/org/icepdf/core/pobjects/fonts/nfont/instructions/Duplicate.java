package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>TrueType 0x20 - DUP[] - duplicate the top item on the stack</p>
 */
final class Duplicate extends BaseInstruction {

    Duplicate(final int opcode, final String instruction) {
        super(0x20, instruction);
    }

    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] iBuff, final int ip, final IntStack stack,
                            GraphicsState gs) {

        // Get the top value on the stack
        int val = stack.pop();

        // Push back the duplicated value on the stack
        stack.push(val);

        // Push the same value back onto the stack for the next op code to use.
        stack.push(val);

        return ip;
    }
}
