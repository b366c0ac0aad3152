/*
 * Parses one fixed time-stamped-data file with BerUtils.parseBer and prints the resulting object
 * pointer; failures are logged, and the file is closed in finally whether or not parsing
 * succeeded.
 */
package it.ralvanex.ca.ber.test;

import it.ralvanex.ca.ber.BerObjectPointer;
import it.ralvanex.ca.ber.BerUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe di test del lettore di BER 
 * 
 * 
 */
public class LoadTSD {

    /**
     * main
     * 
     * @param args argomenti
     */
    public static void main(String[] args) {
        // Starts as null so the finally block can tell that the constructor failed before any file
        // was opened.
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile("H:\\Progetti\\Documenti\\Cades\\ProveRFC5544_Actalis_20100203\\Actalis\\HP-1TST\\hs-2009-12-a-full_jpg.jpg.p7m.tsd", "rw");
            BerObjectPointer ret = BerUtils.parseBer(raf);
            // Concatenating with "" calls toString on the pointer, and prints null if parseBer
            // returned null.
            System.out.println("" + ret);
        } catch (IOException ex) {
            Logger.getLogger(LoadTSD.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException ex) {
                // A close failure is logged on its own so it does not replace the outcome of the
                // parse.
                Logger.getLogger(LoadTSD.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
