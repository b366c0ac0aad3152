package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * <p>IUP[0] (0x30): resets the hinting utilities and then applies the 0x30 operation of
 * {@link HintingUtils#applyScanControl} to the outline.
 */
final class InterpolateUntouchedPoints0 extends BaseInstruction {

    InterpolateUntouchedPoints0(int opCode, String name) {
        super(0x30, name);
    }

    @Override
    public int execute(HintingState hintingState, GlyphOutline outline, int[] program, int programCounter,
                       IntStack stack, GraphicsState in) {

        HintingUtils.reset();
        HintingUtils.applyScanControl(0x30, outline, in);

        return programCounter;
    }

}
