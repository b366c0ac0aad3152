/*
 * Registers the AKS key store type, backed by ArubaKeyStore, and an SHA-256 RSA signature, backed
 * by ArubaSignature, under two names. getVer returns a fixed string, separate from the 1.0 passed
 * to the superclass.
 */
package it.ralvanex.ca.provider;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

public class ArubaProvider extends Provider
{
    private static String version = "2.0.0 ALFA4";
    
     public ArubaProvider()
     {
        super("ACProvider",1.0, "Aruba Crypto Provider Version 1.0");
        
        // Under a security manager, the puts are checked against this class's permissions rather
        // than the caller's.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                registerServices();
                return null;
            }
        });
         
     }
     
     public static String getVer()
     {
         return version;
     }

     private void registerServices()
     {
        put("KeyStore.AKS", "it.ralvanex.ca.provider.ArubaKeyStore");
        put("Signature.SHA256WithRSAEncryption", "it.ralvanex.ca.provider.ArubaSignature");
        put("Alg.Alias.Signature.SHA256withRSA", "SHA256WithRSAEncryption");
     }
}
