package it.ralvanex.ca.ber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.ralvanex.LocalPki;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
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

    static File dir, cert, signed, content;

    // A DER certificate, and 20005 bytes (not whole AES blocks) signed by `openssl cms -stream`:
    // BER with indefinite lengths and the content in 4096-byte chunks.
    @BeforeClass
    public static void files() throws Exception {
        dir = tmp.getRoot();
        cert = new File(dir, "cert.der");
        signed = new File(dir, "signed.p7m");
        content = new File(dir, "content.bin");
        byte[] data = new byte[20005];
        new java.util.Random(1).nextBytes(data);
        Files.write(content.toPath(), data);
        LocalPki.openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem", "-out", "cert.pem",
                "-subj", "/CN=Test", "-days", "1");
        LocalPki.openssl(dir, "x509", "-in", "cert.pem", "-outform", "DER", "-out", "cert.der");
        LocalPki.openssl(dir, "cms", "-sign", "-stream", "-binary", "-nodetach", "-in", "content.bin", "-signer", "cert.pem",
                "-inkey", "key.pem", "-outform", "DER", "-out", "signed.p7m");
    }

    static RandomAccessFile open(File f) throws Exception {
        return new RandomAccessFile(f, "r");
    }

    // SignedData's encapContentInfo, of a parsed ContentInfo.
    static BerObjectPointer encapContentInfo(BerObjectPointer root) {
        return root.getChilds().get(1).getChilds().get(0).getChilds().get(2);
    }

    @Test
    public void parsesDerCertificateAndBerSignature() throws Exception {
        try (RandomAccessFile raf = open(cert)) {
            BerObjectPointer root = BerUtils.parseBer(raf);
            assertEquals(16, root.getTagNo());
            assertEquals(3, root.getChilds().size());
            BerObjectPointer version = root.getChilds().get(0).getChilds().get(0);
            assertTrue(version.isCont());
            assertEquals(0, version.getContindex());
            assertTrue(root.toString(), root.toString().startsWith("SEQUENCE (at 0, length " + (cert.length() - 4) + ")\n"
                    + "  SEQUENCE (at 4, length "));
        }
        try (RandomAccessFile raf = open(signed)) {
            BerObjectPointer root = BerUtils.parseBer(raf);
            assertEquals("1.2.840.113549.1.7.2", ((DERObjectIdentifier) root.getChilds().get(0).getObj()).getId());
            assertTrue(root.toString().startsWith("SEQUENCE (at 0, length indefinite)\n"
                    + "  OBJECT IDENTIFIER 1.2.840.113549.1.7.2 (at 2, length 9)\n  [0] (at 13, length indefinite)\n"));
            List<BerObjectPointer> signerInfos = root.getChilds().get(1).getChilds().get(0).getChilds();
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
        Files.write(cut1.toPath(), Arrays.copyOf(der, der.length - 1));
        File cut2 = tmp.newFile("cut.p7m");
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
        BerUtils.saveObjectPointer(null, mine, root);

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERUTF8String(s));
        v.add(new DERInteger(1000));
        assertArrayEquals(new DERSequence(new DERTaggedObject(false, 0, new DERSequence(v))).getEncoded(), mine.toByteArray());
    }

    @Test
    public void appendsAChildToAParsedFile() throws Exception {
        // As CMSUtils adds a signer's certificate: into the certificates [0] of the streamed file,
        // whose parents have indefinite lengths.
        File out = new File(dir, "appended.p7m");
        byte[] der = Files.readAllBytes(cert.toPath());
        try (RandomAccessFile raf = open(signed); FileOutputStream fos = new FileOutputStream(out)) {
            BerObjectPointer root = BerUtils.parseBer(raf);
            BerUtils.appendChild(root.getChilds().get(1).getChilds().get(0).getChilds().get(3), BerUtils.createBinary(der));
            BerUtils.saveObjectPointer(raf, fos, root);
        }
        LocalPki.openssl(dir, "asn1parse", "-inform", "DER", "-in", "appended.p7m");
        LocalPki.openssl(dir, "cms", "-verify", "-noverify", "-inform", "DER", "-in", "appended.p7m", "-out", "verified.bin");
        assertArrayEquals(Files.readAllBytes(content.toPath()), Files.readAllBytes(new File(dir, "verified.bin").toPath()));
        try (RandomAccessFile raf = open(out)) {
            List<BerObjectPointer> certs = BerUtils.parseBer(raf).getChilds().get(1).getChilds().get(0).getChilds().get(3).getChilds();
            assertEquals(2, certs.size());
            assertArrayEquals(der, BerUtils.ExtractBin(raf, certs.get(1)));
        }
    }

    @Test
    public void digestsAndCopiesAChunkedOctetString() throws Exception {
        File copy = new File(dir, "content.copy");
        byte[] data = Files.readAllBytes(content.toPath());
        try (RandomAccessFile raf = open(signed)) {
            BerObjectPointer octets = encapContentInfo(BerUtils.parseBer(raf)).getChilds().get(1).getChilds().get(0);
            assertEquals(5, octets.getChilds().size());
            byte[] digest = BerUtils.OctectString_DigestAndSave(raf, octets, "2.16.840.1.101.3.4.2.1", null, copy.getPath());
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), digest);
        }
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void decryptsChunksAndClosesTheStream() throws Exception {
        // EncryptedData with a known key; the cipher writes its last block only when closed.
        String key = "000102030405060708090a0b0c0d0e0f";
        LocalPki.openssl(dir, "cms", "-EncryptedData_encrypt", "-aes-128-cbc", "-secretkey", key, "-stream", "-binary",
                "-in", "content.bin", "-outform", "DER", "-out", "enc.p7m");
        File plain = new File(dir, "plain.bin");
        try (RandomAccessFile raf = open(new File(dir, "enc.p7m"))) {
            BerObjectPointer info = BerUtils.parseBer(raf).getChilds().get(1).getChilds().get(0).getChilds().get(1);
            BerObjectPointer iv = info.getChilds().get(1).getChilds().get(1);
            byte[] ivBytes = ((DEROctetString) new ASN1StreamParser(BerUtils.retriveBinary(raf, iv)).readObject().getDERObject()).getOctets();
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(org.bouncycastle.util.encoders.Hex.decode(key), "AES"), new IvParameterSpec(ivBytes));
            BerUtils.OctectString_DecryptAndSave(raf, info.getChilds().get(2), new CipherOutputStream(new FileOutputStream(plain), c));
        }
        assertArrayEquals(Files.readAllBytes(content.toPath()), Files.readAllBytes(plain.toPath()));
    }
}
