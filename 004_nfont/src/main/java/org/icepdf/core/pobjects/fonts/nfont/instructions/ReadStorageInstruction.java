/*
 * Pops an index into hintingState.storage and pushes the value stored there, leaving storage
 * unchanged. A negative or out-of-range index throws ArrayIndexOutOfBoundsException from the array
 * access.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class ReadStorageInstruction extends BaseInstruction {
    ReadStorageInstruction(int opcode, String name) {
        super(67, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        int dptr = stack.pop();

        stack.push(hintingState.storage[dptr]);
        return dataIndex;
    }
}
