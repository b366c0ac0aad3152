/*
 * Reads one fixed BER file, parses it, and writes the parsed tree to a second file through
 * BerUtils.saveObjectPointer, logging any I/O failure.
 */
package it.ralvanex.ca.ber.test;

import it.ralvanex.ca.ber.BerUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

/**
 * Classe di test per salvataggio BER
 * 
 */
public class TestSave {

    /**
     * main di test
     * @param args
     */
    public static void main(String[] args) {




        {
            // try-with-resources closes out first and then raf, including when parsing or saving
            // throws.
            try (RandomAccessFile raf = new RandomAccessFile("H:\\Progetti\\Documenti\\Cades\\ProveRFC5544_Actalis_20100203\\Actalis\\HP-1TST\\hs-2009-12-a-full_jpg.jpg.p7m.tsd", "rw");
                    FileOutputStream out = new FileOutputStream("H:\\Progetti\\Documenti\\Cades\\ProveRFC5544_Actalis_20100203\\Actalis\\HP-1TST\\copy.jpg.p7m.tsd")) {
                // parseBer runs first on raf; saveObjectPointer then receives that same open raf
                // together with the tree parsed from it.
                BerUtils.saveObjectPointer(raf, out, BerUtils.parseBer(raf));
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(TestSave.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
