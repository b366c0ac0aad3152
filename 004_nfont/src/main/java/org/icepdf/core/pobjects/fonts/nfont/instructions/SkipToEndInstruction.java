/*
 * Scans forward from the current pointer to the matching 0x59 opcode and returns its position.
 * Nested 0x58 openers are counted so that inner pairs are passed over. Inline data of push opcodes
 * is skipped so data bytes are not mistaken for opcodes.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class SkipToEndInstruction extends BaseInstruction {

    SkipToEndInstruction(int opcode, String name) {
        super(0x1B, name);
    }

    @Override
    public final int execute(HintingState hintingState,
                             GlyphOutline outline,
                             int[] instructions,
                             int iptr,
                             IntStack stack,
                             GraphicsState graphicsState) {

        int depth = 0, instruction = 0;
        int instructPtr = iptr;
        // The loop ends only on a 0x59 seen at depth 0; a deeper 0x59 is counted down at the start
        // of the next pass, before the pointer advances.
        while (!(instruction == 0x59 && depth == 0)) {
            // closer
            if (instruction == 0x59) {
                depth--;
            }
            instructPtr++;
            // Masking with 0xff reads each entry as an unsigned byte.
            instruction = instructions[instructPtr] & 0xff;
            // opener
            if (instruction == 0x58) {
                depth++;
            }
            // a push byte(s)
            if (instruction == 0x40) {
                instructPtr++;
                // 0x40 reads a count n and skips n data bytes, while 0x41 skips 2n because its
                // data are words; for example, 0x41 with count 3 skips 6.
                instructPtr += instructions[instructPtr];
            } else if (instruction == 0x41) {
                instructPtr++;
                instructPtr += instructions[instructPtr] << 1;
            } else if (instruction >= 0xB0 && instruction <= 0xB7) {
                // Here the count is in the opcode itself: 0xB2 skips 3 bytes, and 0xBA skips 3
                // words, that is 6 bytes.
                instructPtr += (instruction + 1 - 0xB0);
            } else if (instruction >= 0xB8 && instruction <= 0xBF) {
                instructPtr += ((instruction + 1 - 0xB8) << 1);
            }

        }
        // iptr ends up on the 0x59 (ENDIF)
        return instructPtr;
    }
}
