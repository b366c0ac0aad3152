/*
 * Delegates to Interpreter.push with a count of 8, the instruction data and the current index, and
 * returns the index that call gives back rather than dataIndex unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class Push8Instruction extends BaseInstruction {
    Push8Instruction(int opcode, String name) {
        super(183, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        return Interpreter.push(8, data, dataIndex, stack);
    }
}
