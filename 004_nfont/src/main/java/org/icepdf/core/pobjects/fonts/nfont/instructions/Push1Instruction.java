/*
 * Delegates to Interpreter.push with a count of 1, the instruction data and the current index, and
 * returns the index that call gives back rather than dataIndex unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Push1Instruction extends BaseInstruction {
    Push1Instruction(int opcode, String name) {
        super(176, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        return Interpreter.push(1, data, dataIndex, stack);
    }
}
