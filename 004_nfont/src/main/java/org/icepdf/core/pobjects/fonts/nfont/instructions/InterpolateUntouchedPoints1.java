/*
 * Unlike InterpolateUntouchedPoints0, no HintingUtils.reset call comes first, so whatever that
 * reset clears is left as earlier instructions left it.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>IUP[1] (0x31): applies the 0x31 operation of {@link HintingUtils#applyScanControl}
 * to the outline.
 */
final class InterpolateUntouchedPoints1 extends BaseInstruction {

    InterpolateUntouchedPoints1(int opCode, String name) {
        super(0x31, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {

        // Nothing is read from the stack or the program, so the pointer is returned unchanged.
        HintingUtils.applyScanControl(0x31, outline, in);

        return programCounter;
    }

}
