/*
 * Pops an index and pushes the entry at that position of the transform's scaled array, leaving the
 * array unchanged. A negative or too-large index makes the array access throw
 * ArrayIndexOutOfBoundsException.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class ReadCvtInstruction extends BaseInstruction {
    ReadCvtInstruction(int opcode, String name) {
        super(69, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        int cvt = stack.pop();
        HintPoints hp = graphicsState.transform;

        stack.push(hp.scaled[cvt]);

        return dataIndex;
    }
}
