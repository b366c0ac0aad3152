package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * General interface for Truetype hinting instructions.  All instructions must implement this
 * interface.
 */
public interface Instruction {

    /**
     * General interface to Truetype hinting instructions executed by the HintingState virtual
     * machine.
     *
     * @param instructionSetState current state of the font virtual machine
     * @param outline             current GlyphOutline being hinted
     * @param program             program instructions for hinting program
     * @param programCounter      current program counter
     * @param stack               execution stack for the truetype virtual hinting machine
     * @param in                  current hinting state of virtual machine
     * @return program counter after the instruction has been executed
     */
    int execute(HintingState instructionSetState, GlyphOutline outline, int[] program, int programCounter,
                IntStack stack, GraphicsState in);

}
