/*
 * Checks that roundToGrid with round state 64 rounds 1.3 up to 2 and -1.3 down to -2, which keeps
 * the sign.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GraphicsStateTest {

    @Test
    public void roundUpToGridKeepsTheSign() {
        GraphicsState state = new GraphicsState();
        state.setRoundState(64);
        assertEquals(2.0, state.roundToGrid(1.3), 0.0);
        assertEquals(-2.0, state.roundToGrid(-1.3), 0.0);
    }
}
