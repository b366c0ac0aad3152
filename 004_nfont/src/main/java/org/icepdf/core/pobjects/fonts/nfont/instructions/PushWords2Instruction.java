/*
 * Delegates to Interpreter.pushWords with a count of 2, the instruction data and the current
 * index, and returns the index that call gives back rather than dataIndex unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class PushWords2Instruction extends BaseInstruction {
    PushWords2Instruction(int opcode, String name) {
        super(185, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        return Interpreter.pushWords(2, data, dataIndex, stack);
    }
}
