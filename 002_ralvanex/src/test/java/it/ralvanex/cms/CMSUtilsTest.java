package it.ralvanex.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

public class CMSUtilsTest {
    private static TestPki pki;
    private static byte[] content;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = new TestPki();
        content = document(100001);
        Files.write(new File(pki.dir, "doc.txt").toPath(), content);
    }

    private static byte[] document(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) ('a' + i * 7 % 26);
        }
        return b;
    }

    private static byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(pki.dir, name).toPath());
    }

    private static void sign(String in, String out, int user, boolean detached) {
        CMSUtils.createCadesSignature(pki.path(in), pki.path(out), pki.cert[user], pki.key[user], "BC", detached);
    }

    private static List<Signer> verify(String name, String out) throws Exception {
        return CMSUtils.verifySignature(pki.path(name), out == null ? null : pki.path(out), pki.trust(), new Date(), pki.cfg)
                .getSigner();
    }

    @Test
    public void attachedAndDetachedSignaturesPassOpenssl() throws Exception {
        sign("doc.txt", "att.p7m", 0, false);
        sign("doc.txt", "det.p7s", 0, true);
        pki.openssl("cms", "-verify", "-inform", "DER", "-in", "att.p7m", "-CAfile", "ca.pem", "-binary", "-out", "att.out");
        assertArrayEquals(content, read("att.out"));
        pki.openssl("cms", "-verify", "-inform", "DER", "-in", "det.p7s", "-content", "doc.txt", "-CAfile", "ca.pem",
                "-binary", "-out", "det.out");
    }

    @Test
    public void verifyGivesValidSignerAndContent() throws Exception {
        sign("doc.txt", "v.p7m", 0, false);
        List<Signer> signers = verify("v.p7m", "v.out");
        assertEquals(1, signers.size());
        assertTrue(signers.get(0).isValid());
        assertTrue(signers.get(0).isCades());
        assertEquals("User 1", signers.get(0).toString());
        assertArrayEquals(content, read("v.out"));
    }

    @Test
    public void changedContentByteMakesSignerInvalid() throws Exception {
        sign("doc.txt", "c.p7m", 0, false);
        byte[] p7m = read("c.p7m");
        String text = new String(p7m, "ISO-8859-1");
        int at = text.indexOf(new String(content, 0, 40, "ISO-8859-1"));
        assertTrue(at > 0);
        p7m[at + 20] ^= 1;
        Files.write(new File(pki.dir, "c2.p7m").toPath(), p7m);
        List<Signer> signers = verify("c2.p7m", null);
        assertEquals(1, signers.size());
        assertFalse(signers.get(0).isValidsignature());
        assertFalse(signers.get(0).isValid());
    }

    @Test
    public void signedFileInsideSignedFileGivesBothLayers() throws Exception {
        sign("doc.txt", "in.p7m", 0, false);
        sign("in.p7m", "out.p7m", 1, false);
        List<Signer> signers = verify("out.p7m", null);
        assertEquals(2, signers.size());
        assertEquals("User 2", signers.get(0).toString());
        assertFalse(signers.get(0).isInternal());
        assertEquals("User 1", signers.get(1).toString());
        assertTrue(signers.get(1).isInternal());
        assertTrue(signers.get(0).isValid() && signers.get(1).isValid());
    }

    @Test
    public void coSignThenCountersign() throws Exception {
        sign("doc.txt", "one.p7m", 0, false);
        CMSUtils.addCadesSignature(pki.path("one.p7m"), pki.path("two.p7m"), pki.cert[1], pki.key[1], "BC", pki.cfg, false);
        List<Signer> signers = verify("two.p7m", "two.out");
        assertEquals(2, signers.size());
        assertEquals("User 2", signers.get(1).toString());
        assertTrue(signers.get(0).isValid() && signers.get(1).isValid());
        assertArrayEquals(content, read("two.out"));

        CMSUtils.createCadesCounterSignature(pki.path("two.p7m"), pki.path("cs.p7m"), pki.cert[1], pki.key[1], "BC",
                signers.get(0), pki.cfg, false);
        pki.openssl("cms", "-verify", "-inform", "DER", "-in", "cs.p7m", "-CAfile", "ca.pem", "-binary", "-out", "cs.out");
        signers = verify("cs.p7m", null);
        assertEquals(2, signers.size());
        List<Signer> counter = signers.get(0).getCountersigner();
        assertEquals(1, counter.size());
        assertEquals("User 2", counter.get(0).toString());
        assertTrue(counter.get(0).isCountersig() && counter.get(0).isValid());
        assertTrue(signers.get(0).isValid() && signers.get(1).isValid());
        assertTrue(signers.get(1).getCountersigner().isEmpty());
    }

    @Test
    public void extractWritesContentAndReturnsItsSha256() throws Exception {
        sign("doc.txt", "x.p7m", 1, false);
        byte[] digest = CMSUtils.extractDataFromCades(pki.path("x.p7m"), pki.path("x.out"), true, false);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content), digest);
        assertArrayEquals(content, read("x.out"));
    }

    @Test
    public void envelopeForTwoRecipientsOpensWithOneKey() throws Exception {
        X509Certificate[] both = {pki.cert[0], pki.cert[1]};
        for (int size : new int[] {4096, 100001}) {
            Files.write(new File(pki.dir, "plain.bin").toPath(), document(size));
            for (String algo : new String[] {CMSEnvelopedDataGenerator.AES128_CBC, CMSEnvelopedDataGenerator.DES_EDE3_CBC}) {
                CMSUtils.createSafeEnvelop(pki.path("plain.bin"), pki.path("e.p7e"), both, "BC", algo);
                CMSUtils.decryptSafeEnvelop(pki.path("e.p7e"), pki.path("e.out"), pki.store[1], "changeit", "BC");
                assertArrayEquals(algo + " " + size, document(size), read("e.out"));
            }
        }
    }

    @Test
    public void envelopeWithoutRecipientKeyIsRefused() throws Exception {
        CMSUtils.createSafeEnvelop(pki.path("doc.txt"), pki.path("one.p7e"), new X509Certificate[] {pki.cert[0]}, "BC", null);
        try {
            CMSUtils.decryptSafeEnvelop(pki.path("one.p7e"), pki.path("none.out"), pki.store[1], "changeit", "BC");
            fail("decrypted without the recipient's key");
        } catch (Exception e) {
            assertEquals("No Key For Decrypt...", e.getMessage());
        }
        assertFalse(new File(pki.dir, "none.out").exists());
    }
}
