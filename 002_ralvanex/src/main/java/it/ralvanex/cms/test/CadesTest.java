/*
 * Manual run that registers security providers, opens a keystore that is not read from a file,
 * prints every alias it holds, and reads one key and certificate under a fixed alias. It then
 * verifies an existing signed file against a certificate store unwrapped from a signed zip, adds a
 * CAdES signature to that file under a new output name, and prints the verification result.
 */
package it.ralvanex.cms.test;

import it.ralvanex.ca.provider.ArubaProvider;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.cms.CMSUtils;
import it.ralvanex.cms.SignatureVerify;
import it.ralvanex.epc.EPCUtils;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CadesTest {

    
    public static void main(String[] args) {

        try {
            ConfigParameter cp = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
            cp.setCacheCRL("S");
            java.security.Security.addProvider(new ArubaProvider());
            java.security.Security.addProvider(new BouncyCastleProvider());
            // The type is looked up among the installed providers, so the registrations above must
            // come first.
            KeyStore ks = KeyStore.getInstance("AKS");
            // A keystore must be loaded before its aliases or keys are read; a null stream and
            // password load a store that is not read from a file.
            ks.load(null, null);
            Enumeration en = ks.aliases();
            while (en.hasMoreElements()) {
                String alias = (String) en.nextElement();
                System.out.println("Alis:"+alias);
                
            }

           
            PrivateKey key = (PrivateKey) ks.getKey("P11_INC_0000000000000001_1_DS0", "12345".toCharArray());
            X509Certificate cert = (X509Certificate) ks.getCertificate("P11_INC_0000000000000001_1_DS0");
          
            SignatureVerify sv = CMSUtils.verifySignature("H:\\Documents and Settings\\Administrator\\My Documents\\ARSS Guide(1).pdf.p7m", null, EPCUtils.createEPCFromSignedZip("H:\\SVNARUBAPEC\\ArubaSign\\LISTACER.zip.p7m"), new java.util.Date(), cp);
            CMSUtils.addCadesSignature("H:\\Documents and Settings\\Administrator\\My Documents\\ARSS Guide(1).pdf.p7m","H:\\Documents and Settings\\Administrator\\My Documents\\ARSS Guide(1)_as.pdf.p7m", cert, key, "ACProvider",cp, true);
            // Prints the result of the verification, which ran before the new signature was added.
            System.out.println("" + sv);
         
           
        } catch (Exception ex) {
            // Any failure is logged once at SEVERE level with no message, and main then returns
            // normally.
            Logger.getLogger(CadesTest.class.getName()).log(Level.SEVERE, null, ex);
        }


    }


}
