/*
 * Holds X.509 certificates grouped by a hex key identifier computed from each certificate's public
 * key, and finds the issuer of a given certificate among them. Certificates arrive as parsed
 * objects or as encoded bytes, which go through one shared CertificateFactory, and every new store
 * starts with one embedded PEM certificate. The issuer lookup matches the certificate's authority
 * key identifier against the stored groups, then checks the subject name and validity dates. The
 * map can also be read or replaced directly.
 */
package it.ralvanex.epc;

import it.ralvanex.ca.utils.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

public class EpcStore {
    /**
     * Shared by all instances; if the X.509 factory cannot be created, the error is only logged
     * and cf stays null.
     */
    private static CertificateFactory cf=null;
    static{
        try{
            cf = CertificateFactory.getInstance("X.509");
        }catch(CertificateException ex){
            Logger.getLogger(EpcStore.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Maps a hex key identifier to a list of certificates, since several certificates can share
     * one public key; getCert and add create it lazily.
     */
    private HashMap certsByKeyId = null;
    /**
     * Embedded certificate that the constructor adds to every new store.
     */
    private String certPem="-----BEGIN CERTIFICATE-----\n"+
"MIIEXDCCA0SgAwIBAgIQBs0cD9vfj0qS3YhvDN+RRTANBgkqhkiG9w0BAQsFADA7\n"+
"MQswCQYDVQQGEwJJVDEQMA4GA1UEChMHRGlnaXRQQTEaMBgGA1UEAxMRVWZmaWNp\n"+
"byBTaWN1cmV6emEwHhcNMTAwNTIwMDgyOTU3WhcNMzAwNTE1MDgyOTU3WjA7MQsw\n"+
"CQYDVQQGEwJJVDEQMA4GA1UEChMHRGlnaXRQQTEaMBgGA1UEAxMRVWZmaWNpbyBT\n"+
"aWN1cmV6emEwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCIM7VylOqb\n"+
"eGaJOPkmrXUfkRsmheNJ7c4o277AvDMTNc8ZOimFne6mSRai8rg6genkppWdLgV9\n"+
"XdbugK3X1sLW+u6rvMBbsB043ob/RzGK3prN1IwUjpXvUO2bd4gEHwoQgUJieAOE\n"+
"jlLhubDvEJ7ir3eJagetarahgvil1DUMA0L2HvAXohPDlJVud8hkFZpMdcmzCXDq\n"+
"YM9bTnjBDKzBKyIF4rsOA1vDCoZ6QLTWBMh2xZGts3oNUYa2nA1MtuaT+9dSPjWH\n"+
"xxl9gP/VmnKUlRQcdQ3PouHpkBNXI8+M53jMgYDnCdTG5ouUSbrDFfcTpEiZWngF\n"+
"eYxHTtJtd6NNAgMBAAGjggFaMIIBVjAPBgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB\n"+
"/wQEAwIBBjBBBgNVHR8EOjA4MDagNKAyhjBodHRwczovL2FwcGxpY2F6aW9uaS5j\n"+
"bmlwYS5nb3YuaXQvVFNML0lUX1RTTC5jcmwwga4GA1UdIASBpjCBozCBoAYDK0wQ\n"+
"MIGYMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmRpZ2l0cGEuZ292Lml0LzBuBggr\n"+
"BgEFBQcCAjBiMA4WB0RpZ2l0UEEwAwIBARpQQ0EgdXNlZCB0byBnZW5lcmF0ZSBj\n"+
"ZXJ0aWZpY2F0ZXMgdG8gc3Vic2NyaWJlIG5hdGlvbmFsIFRydXN0IFNlcnZpY2Ug\n"+
"c3RhdHVzIExpc3QwHQYDVR0OBBYEFLkD13Ppt5BkNx5Ao3n0xi+KqfCqMCAGA1Ud\n"+
"EQQZMBeBFUlUX1RTTEBkaWdpdHBhLmdvdi5pdDANBgkqhkiG9w0BAQsFAAOCAQEE\n"+
"Fyr9aWuyn/no2XF7OtzTFH7rrq66A+iujTiNrkwIsw1VziPeNS78sYJ/XD92rROW\n"+
"bOOLWlJADDZ3I1ohbKwHSEMhCuXcnTF6OKO98aFo6jvXH9i/IQVnQ84//9PzGRvo\n"+
"h3rUbpXU+ptBtgtRBQmHlojtgV+9tszJfpFXhyD1rF/NYXM65/5ZD5qDWD0mXvuj\n"+
"EMjkEWmgLCI/U9NLyIDqeQkZKlS0E+tXQ4KRwvK1sNQk4AWhKOHHcFA0SlmkSdob\n"+
"5979oky5GZx5B6tqApdEPizBFeSIPsXJBXVUvaIbX2KXXt/hG/svKQYiOxn2pq4X\n"+
"fvJp5IMTLAkfXQxdql8c8A==\n"+
"-----END CERTIFICATE-----";
    /**
     * Parses the embedded PEM text through the byte-array add, so a new store is never empty, and
     * construction throws CertificateException if that parse fails.
     */
    public EpcStore() throws CertificateException{
       byte[] cert=certPem.getBytes();
       this.add(cert, 0, cert.length);

    }
    public static CertificateFactory getCf() {
        return cf;
    }

    public HashMap getCert() {
        if (certsByKeyId==null){
            certsByKeyId =new HashMap();
        }
        return certsByKeyId;
    }

    /**
     * Replaces the whole map; it must keep the layout of hex key id to a List of X509Certificate,
     * because add and retriveroot cast the values to List.
     */
    public void setCert(HashMap cert) {
        this.certsByKeyId = cert;
    }
    /**
     * Returns the first stored certificate whose subject equals cert's issuer and whose validity
     * covers both of cert's validity dates. It returns null when cert has no authority key
     * identifier or when nothing matches.
     */
    public X509Certificate retriveroot(X509Certificate cert) throws IOException {
        X509Certificate res = null;
        // 2.5.29.35 = Authority Key Identifier extension
        byte[] ext = cert.getExtensionValue(X509Extensions.AuthorityKeyIdentifier.getId());
        if (ext == null) {
            return null;
        }
        ASN1Object obj = X509ExtensionUtil.fromExtensionValue(ext);
        AuthorityKeyIdentifier akid = new AuthorityKeyIdentifier((ASN1Sequence) obj);
        // This hex string must have the same form as the one add builds from a public key, or no
        // group is found.
        String keyId = Hex.getHex(akid.getKeyIdentifier());
        List certByKey = (List) certsByKeyId.get(keyId);
        if (certByKey != null) {
            Iterator itr = certByKey.iterator();
            while (itr.hasNext()) {
                X509Certificate candidate = (X509Certificate) itr.next();
                try {
                    // checkValidity throws if the date falls outside the candidate's validity; for
                    // example, a candidate whose period begins after cert's notBefore fails the
                    // first call and is skipped by the catch below.
                    candidate.checkValidity(cert.getNotBefore());
                    candidate.checkValidity(cert.getNotAfter());
                    if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                        res = candidate;
                        break;
                    }
                } catch (Exception ex) {
                    // candidate not valid for the certificate's validity period: skip it
                }
            }
            return res;
        }

        return res;

    }
    public void add(X509Certificate cert) throws CertificateParsingException {
        if (certsByKeyId==null){
            certsByKeyId =new HashMap();
        }
        if (cert != null) {
            // The identifier is computed from the public key, not copied from the certificate's
            // own extension. It matches an issued certificate's authority key identifier only when
            // the issuer derived that value the same way.
            SubjectKeyIdentifierStructure skid = new SubjectKeyIdentifierStructure(cert.getPublicKey());
            String keyId = Hex.getHex(skid.getKeyIdentifier());
            List certs = (List) certsByKeyId.get(keyId);
            if (certs ==null){
                certs=new LinkedList();
                certsByKeyId.put(keyId, certs);
            }
            // Duplicates are not checked, so adding the same certificate twice stores it twice in
            // its group.
            certs.add(cert);
        }

    }

    public void add(byte[] byteArray, int offset, int length) throws CertificateException {
       ByteArrayInputStream cis = new ByteArrayInputStream(byteArray, offset, length);
       // generateCertificate reads one certificate, DER or PEM, from the given range; any further
       // data in the range is ignored.
       X509Certificate cert=(X509Certificate) this.getCf().generateCertificate(cis);
       this.add(cert);
    }
}
