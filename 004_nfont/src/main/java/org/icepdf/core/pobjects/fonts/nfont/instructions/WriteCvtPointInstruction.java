/*
 * Pops a value and then an index and passes both to the transform's setValue. Unlike
 * WriteCvtFontUnits, no scaling is applied here.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

final class WriteCvtPointInstruction extends BaseInstruction {

    WriteCvtPointInstruction(int opcode, String name) {
        super(0x44, name);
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
        int pos = stack.pop();
        // This method does no index check of its own; any bounds handling happens inside setValue.
        graphicsState.transform.setValue(pos, value);
        return iptr;
    }
}
