/*
 * Parses one fixed certificate file into a BerObjectPointer tree and prints it, logging any I/O
 * error and closing the file afterwards.
 */
package it.ralvanex.ca.ber.test;

import it.ralvanex.ca.ber.BerObjectPointer;
import it.ralvanex.ca.ber.BerUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe di test del lertore di BER 
 * 
 */
public class LoadX509 {

    /**
     * main
     * 
     * @param args argomenti
     */
    public static void main(String[] args) {
        // Left null until the open succeeds; the finally block uses this to skip closing a file
        // that was never opened.
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile("H:\\CERT_AUT.cer", "rw");
            BerObjectPointer ret = BerUtils.parseBer(raf);
            System.out.println("" + ret);
        } catch (IOException ex) {
            Logger.getLogger(LoadX509.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                // The close sits in its own try so an error while closing is logged rather than
                // thrown out of main.
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(LoadX509.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
