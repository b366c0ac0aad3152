package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides and disposes a frame when its window is closed.
 */
final class DialogCloseListener extends WindowAdapter {
    /**
     * Must be non-null: windowClosing dereferences it without a check.
     */
    private HintingSampleFrame dialog;

    /**
     * Creates a new DialogCloseListener object.
     *
     * @param frame the frame to close when events are received
     */
    DialogCloseListener(HintingSampleFrame frame) {
        dialog = frame;
    }

    /**
     * Called when the frame has received a close event.
     *
     * @param e the 'close' event
     */
    @Override
    public final void windowClosing(WindowEvent e) {
        // Hidden first so it leaves the screen, then dispose releases its native window resources.
        dialog.setVisible(false);
        dialog.dispose();
    }
}
