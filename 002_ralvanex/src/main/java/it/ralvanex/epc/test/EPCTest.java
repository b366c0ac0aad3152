/*
 * Calls EPCUtils.createEPCFromSignedZip on one fixed signed zip file, and logs any IOException or
 * FileFormatException at SEVERE level instead of rethrowing it.
 */
package it.ralvanex.epc.test;

import it.ralvanex.ca.error.FileFormatException;
import it.ralvanex.epc.EPCUtils;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EPCTest {

    /**
     * The args array is never read, and a CertificateException escapes main uncaught.
     */
    public static void main(String[] args) throws CertificateException {
        try {
            EPCUtils.createEPCFromSignedZip("D:\\TestDiFirma\\LISTACER_20110110.zip.p7m");

        } catch (IOException ex) {
            Logger.getLogger(EPCTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FileFormatException ex) {
            Logger.getLogger(EPCTest.class.getName()).log(Level.SEVERE, null, ex);
        }


    }
}
