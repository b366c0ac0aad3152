package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Sets the RP0 (reference point0).
 */
final class SetRp0 extends BaseInstruction {
         
    /**
     * Object Instantiates it variables.
     */
    SetRp0(final int id, final String instruction) {
        super(0x10, instruction);
    }

    /**
     * Set rp0 to the value described by <code>iStack.pop()</code>.
     */
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] iBuffer, final int ip,
                            final IntStack iStack, GraphicsState gs) {
                  
        // Get the value from the stack
        int rp0 = iStack.pop();
        
        gs.setRp0(rp0);
        
        return ip;
    }                 
}
