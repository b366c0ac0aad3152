package it.ralvanex.epc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import it.ralvanex.cms.TestPki;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class EPCUtilsTest {

    private static String signedZip(TestPki pki, String name, String... entries) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pki.dir, name)));
        for (String e : entries) {
            zip.putNextEntry(new ZipEntry(e));
            zip.write(Files.readAllBytes(new File(pki.dir, e).toPath()));
            zip.closeEntry();
        }
        zip.close();
        pki.openssl("cms", "-sign", "-nodetach", "-binary", "-outform", "DER", "-in", name, "-signer", "ca.pem",
                "-inkey", "ca.key", "-out", name + ".p7m");
        return pki.path(name + ".p7m");
    }

    @Test
    public void signedZipOfCertificatesGivesTrustList() throws Exception {
        TestPki pki = new TestPki();
        EpcStore store = EPCUtils.createEPCFromSignedZip(signedZip(pki, "list.zip", "ca.pem", "user1.pem"));
        int count = 0;
        for (Object certs : store.getCert().values()) {
            count += ((List) certs).size();
        }
        assertEquals(3, count);
        assertEquals(pki.ca, store.retriveroot(pki.cert[1]));

        try {
            EPCUtils.createEPCFromSignedZip(signedZip(pki, "bad.zip", "ca.pem", "pki.cnf"));
            fail("an entry that is no certificate was accepted");
        } catch (CertificateException expected) {
        }
    }
}
