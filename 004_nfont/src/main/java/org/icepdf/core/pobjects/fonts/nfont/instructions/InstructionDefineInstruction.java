package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Instruction (0x89) that reads the byte code following it up to the 0x2D delimiter and
 * stores it in the graphics state under the index popped from the stack.
 */
final class InstructionDefineInstruction extends BaseInstruction {

    InstructionDefineInstruction(int opCode, String name) {
        super(0x89, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {

        // read in the value
        int position = stack.pop();
        // advanced pointer
        programCounter++;
        // extract the following byte code and store until we hit delimiter
        int start = programCounter;
        while (programCounter < program.length && program[programCounter] != 0x2D) {
            programCounter++;
        }
        // extract apply program array
        int length = Math.max(0, programCounter - start);
        byte[] bytes = new byte[length];
        for (int j = 0; j < bytes.length; j++) {
            bytes[j] = (byte) program[start + j];
        }
        // add byte code to storage for later use
        in.putByteArray(position, bytes);

        return programCounter;
    }
}
