package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.util.logging.Level;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class ReadStorageInstruction extends BaseInstruction {
    ReadStorageInstruction(int opcode, String name) {
        super(67, name);
    }

    @Override
    public final int execute(HintingState hintingState, GlyphOutline glyphData, int[] data, int dataIndex, IntStack stack, GraphicsState graphicsState) {
        // The popped offset indexes hintingState.storage directly; a negative or too-large value
        // throws ArrayIndexOutOfBoundsException.
        int dptr = stack.pop();

        if (Interpreter.logger.isLoggable(Level.FINEST)) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("RS - offset: ").append(dptr).append(" value= ").
                    append(hintingState.storage[dptr]);
        }
        stack.push(hintingState.storage[dptr]);
        return dataIndex;
    }
}
