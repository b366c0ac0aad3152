/*
 * Round-trips CMS signing and enveloping through CMSUtils, and cross-checks with the openssl
 * command line where the output should follow the standard. setUp issues two CA-signed users:
 * index 0 is "User 1" on pki.userKeys, and index 1 is "User 2" on fresh keys. It also builds a key
 * store holding only User 2's key and writes a 100001-byte doc.txt. The sign and verify helpers
 * pick certificate and key by that index, and verify builds a new trust store and config on every
 * call. Each test writes its own file names.
 */
package it.ralvanex.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.ralvanex.LocalPki;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

public class CMSUtilsTest {
    private static LocalPki pki;
    private static byte[] content;
    private static KeyPair[] keys;
    /**
     * Index 0 holds User 1 with serial 2, and index 1 holds User 2 with serial 3.
     */
    private static X509Certificate[] cert = new X509Certificate[2];
    /**
     * Holds only keys[1] with cert[1], under the password "changeit", so only envelopes addressed
     * to User 2 can be opened with it.
     */
    private static KeyStore store;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = new LocalPki();
        keys = new KeyPair[] {pki.userKeys, LocalPki.keys()};
        for (int i = 0; i < 2; i++) {
            cert[i] = pki.cert("CN=User " + (i + 1) + ",O=Test", keys[i], i + 2, null, null, false);
        }
        store = LocalPki.store(keys[1], cert[1]);
        content = document(100001);
        pki.write("doc.txt", content);
    }

    private static byte[] document(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // Because * and % bind left to right, this is 'a' + (i*7) % 26: i=0 gives 'a', i=1
            // gives 'h' and i=4 gives 28 % 26 = 2, so 'c'. The bytes are deterministic ASCII
            // letters, so any size can be rebuilt for comparison, and the text search on the
            // encoding below is reliable.
            b[i] = (byte) ('a' + i * 7 % 26);
        }
        return b;
    }

    private static void sign(String in, String out, int user, boolean detached) {
        CMSUtils.createCadesSignature(pki.path(in), pki.path(out), cert[user], keys[user].getPrivate(), "BC", detached);
    }

    private static List<Signer> verify(String name, String out) throws Exception {
        // A null out passes no output path, so only the signers are checked and no content file is
        // written.
        return CMSUtils.verifySignature(pki.path(name), out == null ? null : pki.path(out), pki.trust(), new Date(), LocalPki.config())
                .getSigner();
    }

    @Test
    public void attachedAndDetachedSignaturesPassOpenssl() throws Exception {
        sign("doc.txt", "att.p7m", 0, false);
        sign("doc.txt", "det.p7s", 0, true);
        // openssl checks both forms against ca.pem: the attached signature writes out its content,
        // and the detached one is given doc.txt through -content.
        LocalPki.openssl(pki.dir, "cms", "-verify", "-inform", "DER", "-in", "att.p7m", "-CAfile", "ca.pem", "-binary", "-out", "att.out");
        assertArrayEquals(content, pki.read("att.out"));
        LocalPki.openssl(pki.dir, "cms", "-verify", "-inform", "DER", "-in", "det.p7s", "-content", "doc.txt", "-CAfile", "ca.pem",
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
        assertArrayEquals(content, pki.read("v.out"));
    }

    @Test
    public void changedContentByteMakesSignerInvalid() throws Exception {
        sign("doc.txt", "c.p7m", 0, false);
        byte[] p7m = pki.read("c.p7m");
        String text = new String(p7m, "ISO-8859-1");
        // Decoding as ISO-8859-1 maps each byte to exactly one char, so the index of the first 40
        // content bytes is their byte offset in the DER. The offset is positive because the
        // content follows the CMS header.
        int at = text.indexOf(new String(content, 0, 40, "ISO-8859-1"));
        assertTrue(at > 0);
        // Flipping the low bit of one letter gives another byte while the DER structure stays
        // intact, so only the signature check should fail.
        p7m[at + 20] ^= 1;
        pki.write("c2.p7m", p7m);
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
        // The outer layer is listed first with isInternal false, and the signer of the embedded
        // p7m follows with isInternal true.
        assertEquals("User 2", signers.get(0).toString());
        assertFalse(signers.get(0).isInternal());
        assertEquals("User 1", signers.get(1).toString());
        assertTrue(signers.get(1).isInternal());
        assertTrue(signers.get(0).isValid() && signers.get(1).isValid());
    }

    @Test
    public void coSignThenCountersign() throws Exception {
        sign("doc.txt", "one.p7m", 0, false);
        // Adds User 2 as a parallel signer on the same content, so verify lists User 1 first and
        // User 2 second, and still returns the content.
        CMSUtils.addCadesSignature(pki.path("one.p7m"), pki.path("two.p7m"), cert[1], keys[1].getPrivate(), "BC", LocalPki.config(), false);
        List<Signer> signers = verify("two.p7m", "two.out");
        assertEquals(2, signers.size());
        assertEquals("User 2", signers.get(1).toString());
        assertTrue(signers.get(0).isValid() && signers.get(1).isValid());
        assertArrayEquals(content, pki.read("two.out"));

        // User 2 countersigns User 1's signer; afterwards only that signer holds a countersigner,
        // and openssl must still accept the file.
        countersign("two.p7m", "cs.p7m", signers.get(0));
        LocalPki.openssl(pki.dir, "cms", "-verify", "-inform", "DER", "-in", "cs.p7m", "-CAfile", "ca.pem", "-binary", "-out", "cs.out");
        signers = verify("cs.p7m", null);
        assertEquals(2, signers.size());
        List<Signer> counter = signers.get(0).getCountersigner();
        assertEquals(1, counter.size());
        assertEquals("User 2", counter.get(0).toString());
        assertTrue(counter.get(0).isCountersig() && counter.get(0).isValid());
        assertTrue(signers.get(0).isValid() && signers.get(1).isValid());
        assertTrue(signers.get(1).getCountersigner().isEmpty());
    }

    private static void countersign(String in, String out, Signer signer) {
        // Every countersignature here is made with User 2's certificate and key.
        CMSUtils.createCadesCounterSignature(pki.path(in), pki.path(out), cert[1], keys[1].getPrivate(), "BC", signer, LocalPki.config(), false);
    }

    @Test
    public void countersignatureNestedBeforeASiblingTakesACountersignature() throws Exception {
        sign("doc.txt", "n.p7m", 0, false);
        // Traced: n1 and n2 each countersign the top signer, so it has two countersigners; n3 adds
        // one under the first of these, and n4 adds one under that nested one. The first level
        // must still hold 2, with a chain of depth three beneath its first entry.
        countersign("n.p7m", "n1.p7m", verify("n.p7m", null).get(0));
        countersign("n1.p7m", "n2.p7m", verify("n1.p7m", null).get(0));
        List<Signer> counter = verify("n2.p7m", null).get(0).getCountersigner();
        countersign("n2.p7m", "n3.p7m", counter.get(0));
        counter = verify("n3.p7m", null).get(0).getCountersigner();
        List<Signer> nested = counter.get(0).getCountersigner();
        countersign("n3.p7m", "n4.p7m", nested.get(0));
        counter = verify("n4.p7m", null).get(0).getCountersigner();
        assertEquals(2, counter.size());
        nested = counter.get(0).getCountersigner();
        assertEquals(1, nested.get(0).getCountersigner().size());
    }

    @Test
    public void extractWritesContentAndReturnsItsSha256() throws Exception {
        sign("doc.txt", "x.p7m", 1, false);
        // The test expects the returned digest to be the SHA-256 of the extracted content, and
        // that content to be written to x.out.
        byte[] digest = CMSUtils.extractDataFromCades(pki.path("x.p7m"), pki.path("x.out"), true, false);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content), digest);
        assertArrayEquals(content, pki.read("x.out"));
    }

    @Test
    public void envelopeForTwoRecipientsOpensWithOneKey() throws Exception {
        X509Certificate[] both = {cert[0], cert[1]};
        // 4096 is a whole number of 16-byte AES and 8-byte 3DES blocks while 100001 is not, so
        // both padding cases are covered. Decrypting needs only User 2's key because both
        // certificates are recipients.
        for (int size : new int[] {4096, 100001}) {
            pki.write("plain.bin", document(size));
            for (String algo : new String[] {CMSEnvelopedDataGenerator.AES128_CBC, CMSEnvelopedDataGenerator.DES_EDE3_CBC}) {
                CMSUtils.createSafeEnvelop(pki.path("plain.bin"), pki.path("e.p7e"), both, "BC", algo);
                CMSUtils.decryptSafeEnvelop(pki.path("e.p7e"), pki.path("e.out"), store, "changeit", "BC");
                assertArrayEquals(algo + " " + size, document(size), pki.read("e.out"));
            }
        }
    }

    /** The JDK names the issuer of this certificate "O=Test, CN=Other CA". */
    @Test
    public void envelopeOpensWhenTheIssuerNameDoesNotStartWithCn() throws Exception {
        pki.pem("other.key", keys[0].getPrivate());
        // A self-signed openssl certificate for keys[0], so its issuer equals the subject
        // /CN=Other CA/O=Test; a null algorithm leaves the choice to createSafeEnvelop.
        LocalPki.openssl(pki.dir, "req", "-x509", "-new", "-key", "other.key", "-subj", "/CN=Other CA/O=Test", "-outform", "DER", "-out", "other.der");
        X509Certificate other = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(pki.path("other.der")));
        CMSUtils.createSafeEnvelop(pki.path("doc.txt"), pki.path("other.p7e"), new X509Certificate[] {other}, "BC", null);
        CMSUtils.decryptSafeEnvelop(pki.path("other.p7e"), pki.path("other.out"), LocalPki.store(keys[0], other), "changeit", "BC");
        assertArrayEquals(content, pki.read("other.out"));
    }

    @Test
    public void envelopeWithoutRecipientKeyIsRefused() throws Exception {
        // Only User 1 is a recipient while store holds only User 2's key, so decryption must throw
        // this message and leave no output file behind.
        CMSUtils.createSafeEnvelop(pki.path("doc.txt"), pki.path("one.p7e"), new X509Certificate[] {cert[0]}, "BC", null);
        try {
            CMSUtils.decryptSafeEnvelop(pki.path("one.p7e"), pki.path("none.out"), store, "changeit", "BC");
            fail("decrypted without the recipient's key");
        } catch (Exception e) {
            assertEquals("No Key For Decrypt...", e.getMessage());
        }
        assertFalse(new File(pki.path("none.out")).exists());
    }
}
