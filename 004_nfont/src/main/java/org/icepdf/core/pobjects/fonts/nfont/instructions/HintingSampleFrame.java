/*
 * Opens a PDF, pulls one named font from its first page's resources and shows a window that paints
 * a sample string in that font at a large size. The constructor does all the loading and sets both
 * fields before it makes the frame visible, so paint can rely on them.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.IOException;

import javax.swing.JFrame;

import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.Name;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.Resources;
import org.icepdf.core.pobjects.fonts.Font;
import org.icepdf.core.pobjects.fonts.FontFile;

final class HintingSampleFrame extends JFrame {

    private FontFile fontFile;
    private String sampleText;

    public HintingSampleFrame(String pdfFile, String fontName, String sampleText)
            throws PDFException, PDFSecurityException, IOException {

        super("Hinting Sample");
        addWindowListener(new DialogCloseListener(this));

        Document document = new Document();
        document.setFile(pdfFile);

        Page page = document.getPageTree().getPage(0);
        // If page initialisation is interrupted, the exception is only printed, and construction
        // still goes on to the font lookup below.
        try {
            page.init();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Resources resources = page.getResources();
        Font font;
        font = resources.getFont(new Name(fontName));
        font.init();
        FontFile fontFile = font.getFont();

        this.sampleText = sampleText;
        this.fontFile = fontFile;

        // The frame is shown only after both fields are set, because showing it can trigger paint.
        setBounds(100, 100, 800, 600);
        setVisible(true);

    }

    @Override
    public final void paint(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        int width = getWidth();
        int height = getHeight();

        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height);
        g2d.setColor(Color.BLACK);

        // The derived font is stored back into the field, so each repaint derives from the
        // previous result at size 250.
        fontFile = fontFile.deriveFont(250f);
        fontFile.drawEstring(g2d, sampleText, 250f, 250f, 0L, 0, Color.black);
    }
}
