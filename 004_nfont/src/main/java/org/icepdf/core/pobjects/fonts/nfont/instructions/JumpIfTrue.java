package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The JROT (0x78) instruction.</p>
 * <p/>
 * <p>Pops a condition and then a jump distance.  If the condition is true (non-zero) then
 * the program counter jumps by the distance.
 */
final class JumpIfTrue extends BaseInstruction {

    JumpIfTrue(int opCode, String name) {
        super(0x78, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {
        int condition = (stack.pop() != 0) ? 1 : 0;
        int jumpDistance = stack.pop();
        if (condition != 0) {
            programCounter = programCounter + jumpDistance - 1;
        }

        return programCounter;
    }

}
