/*
 * Discards the top stack value and returns dataIndex unchanged. The outline, the graphics state
 * and the instruction data are left alone, and an empty stack fails in IntStack.pop.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class PopInstruction extends BaseInstruction {
    PopInstruction(int opcode, String name) {
        super(33, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        stack.pop();

        return dataIndex;
    }
}
