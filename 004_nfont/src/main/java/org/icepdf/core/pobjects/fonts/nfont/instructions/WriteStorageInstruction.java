/*
 * Pops a value and then an address, and writes the value into the hinting state's storage array
 * only when the address is in range.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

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
        // The address must be pushed before the value; for example, pushing 4 then 10 stores 10 at
        // storage[4].
        int address = stack.pop();

        if (address >= 0 && address < hintingState.storage.length) {
            hintingState.storage[address] = value;
        }
        return iptr;
    }
}
