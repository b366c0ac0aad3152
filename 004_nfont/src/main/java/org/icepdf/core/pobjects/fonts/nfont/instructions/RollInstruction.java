/*
 * Rotates the top three stack values so that the third one comes to the top. For example, a stack
 * ending 1, 2, 3 (3 on top) becomes 2, 3, 1. At least three values must be present.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class RollInstruction extends BaseInstruction {
    RollInstruction(int opcode, String name) {
        super(138, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        int a = stack.pop();
        int b = stack.pop();
        int c = stack.pop();

        stack.push(b);
        stack.push(a);
        stack.push(c);

        return dataIndex;
    }
}
