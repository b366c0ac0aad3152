/*
 * Pops one value and stores it as reference point 2 in the graphics state, with no check against
 * the glyph's point count; the instruction pointer comes back unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Sets the reference point2 (rp2).
 */
final class SetRp2 extends BaseInstruction {
                                
    /**
     * The opcode is fixed at 0x12, whatever id is passed in.
     */
    SetRp2(final int id, final String instruction) {
        super(0x12, instruction);    
    }
                  
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] iBuffer, final int ip,
                            final IntStack iStack, GraphicsState gs) {
                   
        int rp2 = iStack.pop();
        
        gs.setRp2(rp2);
        
        return ip;         
    }                         
}
