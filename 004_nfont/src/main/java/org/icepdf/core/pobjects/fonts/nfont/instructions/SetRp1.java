/*
 * Pops one value and stores it as reference point 1 in the graphics state, with no check against
 * the glyph's point count; the instruction pointer comes back unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import org.icepdf.core.pobjects.fonts.nfont.GlyphOutline;
import org.icepdf.core.pobjects.fonts.nfont.util.IntStack;

/**
 * Sets the reference point1 (rp1).
 */
final class SetRp1 extends BaseInstruction {
        
    /**
     * The opcode is fixed at 0x11; the id argument is ignored.
     */
    SetRp1(final int id, final String instruction) {
        super(0x11, instruction );    
    }
                  
    @Override
    public final int execute(HintingState h, GlyphOutline go,
                            final int[] iBuffer, final int ip,
                            final IntStack iStack, GraphicsState gs) {
        									  
        int rp1 = iStack.pop();        																		
        
        gs.setRp1(rp1);

        return ip;      
    }            
}
