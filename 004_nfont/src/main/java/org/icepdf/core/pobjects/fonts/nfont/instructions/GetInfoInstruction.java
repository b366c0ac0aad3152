package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class GetInfoInstruction extends BaseInstruction {

    GetInfoInstruction(int opcode, String name) {
        super(0x88, name);
    }

    /**
     * @param hintingState  unused
     * @param outline       unused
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

        int selector = stack.pop();
        int result = 0;
        if ((selector & 0x01) == 1) {
            result += 3;
        }

        stack.push(result);

        return iptr;
    }
}
