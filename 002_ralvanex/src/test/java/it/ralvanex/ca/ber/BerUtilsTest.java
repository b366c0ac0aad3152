/*
 * Checks BerUtils on real files made once per class by openssl: a DER certificate and a streamed
 * CMS signature that uses indefinite lengths. The tests cover lazy parsing and the printed tree,
 * refusal of text and cut files, a byte-identical save of an unchanged tree, and nodes built in
 * memory. Those built nodes must encode to the same bytes as Bouncy Castle DER.
 */
package it.ralvanex.ca.ber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.ralvanex.LocalPki;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BerUtilsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static File dir, cert, signed;

    // A DER certificate, and 20005 bytes signed by `openssl cms -stream`: BER with indefinite
    // lengths and the content in 4096-byte chunks.
    @BeforeClass
    public static void files() throws Exception {
        dir = tmp.getRoot();
        cert = new File(dir, "cert.der");
        signed = new File(dir, "signed.p7m");
        byte[] data = new byte[20005];
        // The fixed seed makes the content the same on every run. 20005 bytes is four 4096-byte
        // chunks plus one of 3621.
        new java.util.Random(1).nextBytes(data);
        Files.write(new File(dir, "content.bin").toPath(), data);
        LocalPki.openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem", "-out", "cert.pem",
                "-subj", "/CN=Test", "-days", "1");
        LocalPki.openssl(dir, "x509", "-in", "cert.pem", "-outform", "DER", "-out", "cert.der");
        LocalPki.openssl(dir, "cms", "-sign", "-stream", "-binary", "-nodetach", "-in", "content.bin", "-signer", "cert.pem",
                "-inkey", "key.pem", "-outform", "DER", "-out", "signed.p7m");
    }

    static RandomAccessFile open(File f) throws Exception {
        return new RandomAccessFile(f, "r");
    }

    @Test
    public void parsesDerCertificateAndBerSignature() throws Exception {
        try (RandomAccessFile raf = open(cert)) {
            BerObjectPointer root = BerUtils.parseBer(raf);
            assertEquals(16, root.getTagNo());
            assertEquals(3, root.getChilds().size());
            // The first child of the TBSCertificate is the version, an explicit [0].
            BerObjectPointer version = root.getChilds().get(0).getChilds().get(0);
            assertTrue(version.isCont());
            assertEquals(0, version.getContindex());
            // A certificate of some hundreds of bytes takes a 4-byte root header (0x30, 0x82 and
            // two length bytes). So the content length is the file length minus 4, and the first
            // child starts at offset 4.
            assertTrue(root.toString(), root.toString().startsWith("SEQUENCE (at 0, length " + (cert.length() - 4) + ")\n"
                    + "  SEQUENCE (at 4, length "));
        }
        try (RandomAccessFile raf = open(signed)) {
            BerObjectPointer root = BerUtils.parseBer(raf);
            assertEquals("1.2.840.113549.1.7.2", ((DERObjectIdentifier) root.getChilds().get(0).getObj()).getId());
            // The root header 0x30 0x80 takes 2 bytes, so the OID starts at 2. With its 2-byte
            // header and 9 content bytes, the OID ends at 13, where the [0] begins.
            assertTrue(root.toString().startsWith("SEQUENCE (at 0, length indefinite)\n"
                    + "  OBJECT IDENTIFIER 1.2.840.113549.1.7.2 (at 2, length 9)\n  [0] (at 13, length indefinite)\n"));
            List<BerObjectPointer> signerInfos = root.getChilds().get(1).getChilds().get(0).getChilds();
            // In SignedData the last field is the SET (tag 17) of SignerInfos.
            assertEquals(17, signerInfos.get(signerInfos.size() - 1).getTagNo());
        }
    }

    @Test
    public void refusesTextAndTruncatedInput() throws Exception {
        File text = tmp.newFile("text.txt");
        Files.write(text.toPath(), "This is a text file, not BER.\n".getBytes("UTF-8"));
        byte[] der = Files.readAllBytes(cert.toPath());
        byte[] ber = Files.readAllBytes(signed.toPath());
        File cut1 = tmp.newFile("cut.der");
        // Dropping the last byte makes the root length run past the end of the file.
        Files.write(cut1.toPath(), Arrays.copyOf(der, der.length - 1));
        File cut2 = tmp.newFile("cut.p7m");
        // Cutting the last 2 bytes removes the root's end-of-contents, so scan reaches the end of
        // the file without one.
        Files.write(cut2.toPath(), Arrays.copyOf(ber, ber.length - 2));
        for (File f : new File[] {text, cut1, cut2}) {
            try (RandomAccessFile raf = open(f)) {
                BerUtils.parseBer(raf);
                fail(f.getName() + " was parsed");
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("Not BER"));
            }
        }
    }

    @Test
    public void savesAnIdenticalCopy() throws Exception {
        for (File f : new File[] {cert, signed}) {
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            try (RandomAccessFile raf = open(f)) {
                // No node is changed, so the root is copied from the file as it is and the
                // indefinite lengths of the signature survive.
                BerUtils.saveObjectPointer(raf, copy, BerUtils.parseBer(raf));
            }
            assertArrayEquals(Files.readAllBytes(f.toPath()), copy.toByteArray());
        }
    }

    @Test
    public void buildsTheBytesOfBouncyCastleDer() throws Exception {
        // 200 bytes of UTF-8: the string and its parents take long-form lengths.
        String s = "àèìòù 0123456789 abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ àèìòù 0123456789 "
                + "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ àèìòù";
        BerObjectPointer root = BerUtils.createSequence();
        BerObjectPointer cont = BerUtils.createCont(0);
        BerUtils.appendChild(root, cont);
        BerUtils.appendChild(cont, BerUtils.createUTF8String(s));
        BerUtils.appendChild(cont, BerUtils.createInteger(new BigInteger("1000")));
        ByteArrayOutputStream mine = new ByteArrayOutputStream();
        // Every node here is built in memory, so nothing is copied from a file and raf can be
        // null.
        BerUtils.saveObjectPointer(null, mine, root);

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERUTF8String(s));
        v.add(new DERInteger(1000));
        // Implicit tagging puts [0] in place of the inner SEQUENCE's tag. That matches
        // createCont(0), whose header encodeHeader writes as 0xA0 with a definite length in long
        // form.
        assertArrayEquals(new DERSequence(new DERTaggedObject(false, 0, new DERSequence(v))).getEncoded(), mine.toByteArray());
    }
}
