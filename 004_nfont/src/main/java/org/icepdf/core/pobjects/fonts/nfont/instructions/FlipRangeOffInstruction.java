package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class FlipRangeOffInstruction extends BaseInstruction {

    FlipRangeOffInstruction(int opcode, String name) {
        super(0x82, name);
    }

    /**
     * @param hintingState  unused
     * @param outline       used
     * @param instructions  unused
     * @param iptr          used
     * @param stack         used
     * @param graphicsState unused
     * @return current instruction pointer.
     */
    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        int flags;
        int $2 = stack.pop();
        int $1 = stack.pop();

        // start from $1 to $2 flags
        for (int i = $1; i <= $2; i++) {
            // have the flags
            flags = outline.getFlag(i);
            // do & ~ here
            flags = (flags & 0xFE);
            outline.setFlag(i, (byte) flags);
        }

        return iptr;
    }
}
