/*
 * Starts the sample window. args[0] is joined directly to the file name, so it needs its own
 * trailing separator, and running with no argument throws.
 */
package org.icepdf.core.pobjects.fonts.nfont.instructions;

import java.io.IOException;

import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;

public class HintingTest {

    public static void main(String[] args){
        try {

            HintingSampleFrame frame = new HintingSampleFrame(args[0].concat("ch03.pdf"), "C2_0", "\u039f");

        } catch (PDFException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PDFSecurityException e) {
            e.printStackTrace();
        }
    }
}
