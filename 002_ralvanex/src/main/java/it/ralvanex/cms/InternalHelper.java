/*
 * A fixed table maps each supported content-encryption OID to a JCE transformation. checkAlgorithm
 * rejects any other OID, and createCipher builds the mapped transformation from the given
 * provider, so an OID should pass checkAlgorithm first.
 */
package it.ralvanex.cms;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.bouncycastle.cms.CMSEnvelopedDataGenerator;

/**
 * Maps the content-encryption OID of an enveloped file to its CBC cipher.
 */
class InternalHelper {
    static final InternalHelper INSTANCE = new InternalHelper();

    private static final Map CIPHERS = new HashMap();
    static {
        CIPHERS.put(CMSEnvelopedDataGenerator.DES_EDE3_CBC, "DESede/CBC/PKCS5Padding");
        CIPHERS.put(CMSEnvelopedDataGenerator.AES128_CBC, "AES/CBC/PKCS5Padding");
        // The three AES OIDs share one transformation; the key length comes from the key used at
        // init.
        CIPHERS.put(CMSEnvelopedDataGenerator.AES192_CBC, "AES/CBC/PKCS5Padding");
        CIPHERS.put(CMSEnvelopedDataGenerator.AES256_CBC, "AES/CBC/PKCS5Padding");
    }

    static void checkAlgorithm(String oid) throws NoSuchAlgorithmException {
        if (!CIPHERS.containsKey(oid)) {
            throw new NoSuchAlgorithmException("Algoritmo di cifratura non supportato: " + oid);
        }
    }

    Cipher createCipher(String oid, Provider provider) throws Exception {
        return Cipher.getInstance((String) CIPHERS.get(oid), provider);
    }
}
