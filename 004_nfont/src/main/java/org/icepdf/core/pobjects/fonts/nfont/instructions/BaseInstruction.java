/*
 * Abstract base for the hinting instructions; the subclasses shown pass a literal opcode to the
 * constructor and implement execute. execute works on the shared operand stack, graphics state and
 * outline, and returns the instruction pointer at which interpretation continues.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>The base instruction type class.  All other instruction types should
 * inherit from this base class.</p>
 */
public abstract class BaseInstruction implements Instruction {

    private int opcode;
    private String name;

    BaseInstruction(int opcode, String name) {
        this.opcode = opcode;
        this.name = name;
    }

    @Override
    public String toString() {
        // The opcode is printed in hex, so 0x2C appears as "opcode: 2c".
        return "opcode: " + Integer.toHexString(opcode) + ", name='" + name + '\'';
    }

    @Override
    abstract public int execute(
            HintingState hintingState,
            GlyphOutline outline,
            int[] instructions,
            int iptr,
            IntStack stack,
            GraphicsState graphicsState);
}
