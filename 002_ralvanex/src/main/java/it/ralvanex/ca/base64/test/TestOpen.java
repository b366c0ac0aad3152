/*
 * Runs BASE64Utils.openfile on one fixed certificate path and prints the temporary file name it
 * recorded; any I/O failure is logged at SEVERE instead of propagating.
 */
package it.ralvanex.ca.base64.test;

import it.ralvanex.ca.base64.BASE64Utils;
import it.ralvanex.ca.base64.SecureOpen;

import java.io.IOException;

public class TestOpen {

    public static void main(String[] args) {

        {
            try {
                SecureOpen opened = BASE64Utils.openfile("D:\\TestDiFirma\\cnipab64u.cer");
                // openfile sets the temporary name only on its PEM and headerless Base64 paths, so
                // a raw BER input prints whatever SecureOpen holds unset.
                System.out.println("" + opened.getTmpname());
            } catch (java.io.FileNotFoundException ex) {
                // FileNotFoundException is caught before IOException because it is a subclass;
                // both handlers log the same way.
                java.util.logging.Logger.getLogger(TestOpen.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(TestOpen.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
        }
    }
}
