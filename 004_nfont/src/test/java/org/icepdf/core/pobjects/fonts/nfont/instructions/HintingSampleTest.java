/*
 * Builds a one-page PDF that embeds a DejaVu TrueType file, saves it as ch03.pdf in a new
 * temporary folder, and passes that folder to HintingTest.main. It then paints the open
 * HintingSampleFrame into an image and counts its dark pixels in a fixed 200 by 200 square. The
 * test requires enough dark pixels for the regular font, and clearly more for the bold one.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Needs a display (xvfb-run) and Debian's fonts-dejavu-core. */
public class HintingSampleTest {

    /**
     * A one-page PDF whose font resource C2_0 embeds the given DejaVu Sans file, which has U+039F,
     * under a name that is not installed.
     */
    private static byte[] pdf(String ttfFile) throws Exception {
        // If the font file is not installed, this read throws and the test fails.
        byte[] ttf = Files.readAllBytes(Paths.get("/usr/share/fonts/truetype/dejavu/", ttfFile));
        String content = "BT /C2_0 24 Tf 72 700 Td (Hello) Tj ET";
        // An object's position in this list fixes its number, which is its index plus 1. The
        // catalog is 1, pages 2, page 3, contents 4, font 5, descriptor 6 and font file 7, and the
        // references inside the dictionaries depend on this order.
        List<byte[]> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>".getBytes("ISO-8859-1"));
        objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>".getBytes("ISO-8859-1"));
        objs.add(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /C2_0 5 0 R >> >>"
                + " /Contents 4 0 R >>").getBytes("ISO-8859-1"));
        // The content is pure ASCII written as ISO-8859-1, so its char count equals its byte count
        // in /Length.
        objs.add(("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream").getBytes("ISO-8859-1"));
        objs.add(("<< /Type /Font /Subtype /TrueType /BaseFont /AAAAAA+Sample /Encoding /WinAnsiEncoding"
                + " /FontDescriptor 6 0 R >>").getBytes("ISO-8859-1"));
        objs.add(("<< /Type /FontDescriptor /FontName /AAAAAA+Sample /Flags 32 /FontBBox [-1021 -463 1793 1232]"
                + " /ItalicAngle 0 /Ascent 928 /Descent -236 /CapHeight 729 /StemV 80 /FontFile2 7 0 R >>").getBytes("ISO-8859-1"));
        ByteArrayOutputStream font = new ByteArrayOutputStream();
        // The font stream is uncompressed, so /Length and /Length1 are both the TTF's byte count.
        font.write(("<< /Length " + ttf.length + " /Length1 " + ttf.length + " >>\nstream\n").getBytes("ISO-8859-1"));
        font.write(ttf);
        font.write("\nendstream".getBytes("ISO-8859-1"));
        objs.add(font.toByteArray());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
        // Each entry written below has exactly 20 bytes: ten digits, a space, five digits, a
        // space, the letter n, a space and a newline. Entry 0 is the free head, which is why the
        // count is objs.size() + 1.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            // The offset is taken before the "N 0 obj" header is written, so it points at the
            // header. For the first object it is 9, the length of "%PDF-1.4\n".
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.write(((i + 1) + " 0 obj\n").getBytes("ISO-8859-1"));
            out.write(objs.get(i));
            out.write("\nendobj\n".getBytes("ISO-8859-1"));
        }
        // startxref must give the byte offset where the "xref" keyword begins.
        int start = out.size();
        out.write((xref + "trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
                .getBytes("ISO-8859-1"));
        return out.toByteArray();
    }

    /** Runs the window on a ch03.pdf embedding ttfFile and counts the dark pixels of its Omicron. */
    private static int darkPixels(String ttfFile) throws Exception {
        File dir = Files.createTempDirectory("pdf").toFile();
        Files.write(new File(dir, "ch03.pdf").toPath(), pdf(ttfFile));
        // The folder path is passed with a trailing separator.
        HintingTest.main(new String[] {dir.getPath() + File.separator});

        HintingSampleFrame frame = null;
        // The loop does not break, so if several frames qualify, the last displayable one is used.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof HintingSampleFrame && f.isDisplayable()) {
                frame = (HintingSampleFrame) f;
            }
        }
        assertNotNull(frame);
        // The frame is painted into an off-screen RGB image of its own size, so no screen capture
        // is needed.
        BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
        frame.paint(image.getGraphics());
        frame.dispose();

        // an Omicron 250 points high, on the baseline y=250 from x=250: a dark ring, light inside
        int dark = 0;
        for (int y = 50; y < 250; y++) {
            for (int x = 250; x < 450; x++) {
                // Only the blue channel is tested. A pixel counts as dark when that channel is
                // below 128.
                dark += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        // The point at x 337, y 158 lies inside the ring and must be light, so a filled blob would
        // fail here.
        int middle = image.getRGB(250 + 87, 250 - 92) & 0xff;
        assertTrue("middle: " + middle, middle > 128);
        return dark;
    }

    @Test
    public void theWindowDrawsTheGlyphOfTheEmbeddedFont() throws Exception {
        // as the README's command passes it: without it icepdf draws an installed substitute
        System.setProperty("org.icepdf.core.awtFontLoading", "true");
        int regular = darkPixels("DejaVuSans.ttf");
        int bold = darkPixels("DejaVuSans-Bold.ttf");
        assertTrue("dark pixels: " + regular, regular > 2000);
        // The arithmetic is integer. For example, regular 2400 requires bold above 3000, which is
        // 25 percent more.
        assertTrue("regular " + regular + ", bold " + bold, bold > regular * 5 / 4);
    }
}
