package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class FunctionDefineInstruction extends BaseInstruction {

    FunctionDefineInstruction(int opcode, String name) {
        super(0x2C, name);
    }

    @Override
    public final int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState) {

        int functionNumber = stack.pop();
        int start = iptr;
        int instruction = 0;
        while (!(instruction == 0x2D)) {
            // advance past the new instruction
            iptr++;
            // get opCode
            instruction = instructions[iptr] & 0xff;
            // a push byte(s)
            if (instruction == 0x40) {
                iptr++;
                iptr += instructions[iptr];
            } else if (instruction == 0x41) {
                iptr++;
                iptr += instructions[iptr] << 1;
            } else if (instruction >= 0xB0 && instruction <= 0xB7) {
                iptr += (instruction + 1 - 0xB0);
            } else if (instruction >= 0xB8 && instruction <= 0xBF) {
                iptr += ((instruction + 1 - 0xB8) << 1);
            }

        }

        // create our sub-array of instructions that make up the function.
        // make an int[] of ENDF-start - 1 length so that the ENDF itself
        // is not included.
        int[] subArray = new int[iptr - start - 1];
        for (int count = 0; count < subArray.length; count++) {
            start++;
            subArray[count] = instructions[start] & 0xff;
        }

        graphicsState.putIntArray(functionNumber, subArray);
        return ++start;
    }
}
