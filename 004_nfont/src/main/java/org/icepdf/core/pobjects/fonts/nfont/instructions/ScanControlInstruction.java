/*
 * Pops one value and discards it, changing neither the graphics state nor the outline. It returns
 * dataIndex unchanged, and an empty stack fails in IntStack.pop.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class ScanControlInstruction extends BaseInstruction {
    ScanControlInstruction(int opcode, String name) {
        super(133, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        stack.pop();

        return dataIndex;
    }
}
