package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.util.logging.Level;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class WriteStorageInstruction extends BaseInstruction {

    WriteStorageInstruction(int opcode, String name) {
        super(0x42, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        int value = stack.pop();
        int address = stack.pop();

        // log debug info
        if (HintingUtils.logger.isLoggable(Level.FINEST)) {
            new StringBuilder("WS - writing: ").append(value).append(" to stor[")
                    .append(address).append("]");
        }
        if (address >= 0 && address < hintingState.storage.length) {
            hintingState.storage[address] = value;
        }
        return iptr;
    }
}
