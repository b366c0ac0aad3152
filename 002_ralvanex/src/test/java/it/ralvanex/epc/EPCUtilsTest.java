/*
 * Builds a trust list from a zip of PEM certificates that openssl signs with the CA key as an
 * attached CMS. The test checks that EPCUtils loads the certificates, links the user certificate
 * to its CA root, and rejects an entry that is not a certificate.
 */
package it.ralvanex.epc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import it.ralvanex.LocalPki;

import java.io.FileOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class EPCUtilsTest {

    /**
     * Each entry is read from the pki directory under its own name; ca.key must already be written
     * there, because openssl signs with ca.pem and ca.key. The helper returns the path of
     * name.p7m.
     */
    private static String signedZip(LocalPki pki, String name, String... entries) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pki.path(name)));
        for (String e : entries) {
            zip.putNextEntry(new ZipEntry(e));
            zip.write(pki.read(e));
            zip.closeEntry();
        }
        zip.close();
        LocalPki.openssl(pki.dir, "cms", "-sign", "-nodetach", "-binary", "-outform", "DER", "-in", name, "-signer", "ca.pem",
                "-inkey", "ca.key", "-out", name + ".p7m");
        return pki.path(name + ".p7m");
    }

    @Test
    public void signedZipOfCertificatesGivesTrustList() throws Exception {
        LocalPki pki = new LocalPki();
        pki.pem("ca.key", pki.caKeys.getPrivate());
        X509Certificate user = pki.cert("CN=User,O=Test", pki.userKeys, 2, null, null, false);
        pki.pem("user.pem", user);
        EpcStore store = EPCUtils.createEPCFromSignedZip(signedZip(pki, "list.zip", "ca.pem", "user.pem"));
        int count = 0;
        // The store maps each key to a list of certificates, so the total is the sum of all list
        // sizes.
        for (Object certs : store.getCert().values()) {
            count += ((List) certs).size();
        }
        assertEquals(3, count);
        assertEquals(pki.ca, store.retriveroot(user));
        assertNull(store.retriveroot(pki.ca)); // no authority key id

        try {
            // ca.key is a PEM private key, not a certificate, so loading this zip must throw
            // CertificateException.
            EPCUtils.createEPCFromSignedZip(signedZip(pki, "bad.zip", "ca.pem", "ca.key"));
            fail("an entry that is no certificate was accepted");
        } catch (CertificateException expected) {
        }
    }
}
