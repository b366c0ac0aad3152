/*
 * Manual run that encrypts a file for two recipient certificates and decrypts it again. After the
 * same provider and keystore setup as the signing test, it reads certificates under two fixed
 * aliases and opens a PKCS12 file through the BouncyCastle provider. It writes an enveloped copy
 * of the document encrypted with AES-128 in CBC mode, then decrypts that copy to a new file with
 * the keystore. Any exception is logged once and ends the run.
 */
package it.ralvanex.cms.test;

import it.ralvanex.ca.provider.ArubaProvider;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.cms.CMSUtils;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SafeEnvelopTest {

    
    public static void main(String[] args) {

        try {
            ConfigParameter cp = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
            cp.setCacheCRL("S");
            java.security.Security.addProvider(new ArubaProvider());
            java.security.Security.addProvider(new BouncyCastleProvider());
            KeyStore ks = KeyStore.getInstance("AKS");
            ks.load(null, null);
            Enumeration en = ks.aliases();
            while (en.hasMoreElements()) {
                String alias = (String) en.nextElement();
                System.out.println("Alis:"+alias);
                
            }

            ks.getKey("P11_INC_0000000000000001_1_CNS0", "12345".toCharArray());
            X509Certificate certCNS = (X509Certificate) ks.getCertificate("P11_INC_0000000000000001_1_CNS0");
            X509Certificate certDS = (X509Certificate) ks.getCertificate("P11_INC_0000000000000001_1_DS0");
            // Asking for the "BC" provider by name works only once it is registered above;
            // otherwise getInstance throws NoSuchProviderException.
            KeyStore ks2 = KeyStore.getInstance("PKCS12","BC");
            // try-with-resources closes the file stream even when load throws.
            try (java.io.FileInputStream pfx = new java.io.FileInputStream("H:\\mio2012.pfx")) {
                ks2.load(pfx, "changeit".toCharArray());
            }
           
            // Both certificates are handed to the envelope step as its recipient list.
            X509Certificate[] certs = new X509Certificate[2];
            certs[0]=certDS;
            certs[1]=certCNS;
            CMSUtils.createSafeEnvelop("H:\\TEST\\Versione_20100318\\Firma_Digitale_20090922.doc","H:\\TEST\\Versione_20100318\\Firma_Digitale_20090922.doc.p7e", certs,"BC", CMSEnvelopedDataGenerator.AES128_CBC);
            // Reads the file written by the previous call, so the two calls must run in this
            // order; it receives the whole keystore and its password instead of a single key.
            CMSUtils.decryptSafeEnvelop("H:\\TEST\\Versione_20100318\\Firma_Digitale_20090922.doc.p7e","H:\\TEST\\Versione_20100318\\Firma_Digitale_20090922_dec.doc", ks, "12345", "ACProvider");
         
           
        } catch (Exception ex) {
            Logger.getLogger(SafeEnvelopTest.class.getName()).log(Level.SEVERE, null, ex);
        }


    }


}
