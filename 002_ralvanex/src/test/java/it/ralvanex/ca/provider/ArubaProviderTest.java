package it.ralvanex.ca.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.ralvanex.LocalPki;
import it.ralvanex.ca.pkcs11.card.StandIns;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.cms.CMSUtils;
import it.ralvanex.cms.Signer;
import it.ralvanex.stubs.remotesign.RemoteSignServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSStreamException;
import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArubaProviderTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static LocalPki pki;
    private static RemoteSignServer server;
    private static String url;
    private static final String remoteAlias = "AS_key";

    /**
     * The token stand-in holds User 1's key and certificate under CKA_ID "DS1" (beside the "DS0"
     * of make-token.sh) and a certificate with an EC key under "EC"; the remote-sign stand-in has
     * user "alice" (password "secret", PIN "1234") with User 2's key. doc.txt spans several of the
     * 1000-byte chunks of BouncyCastle's streams.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        pki = new LocalPki();
        Security.addProvider(new ArubaProvider());
        File token = StandIns.token(tmp);
        X509Certificate user1 = pki.cert("CN=User 1,O=Test", pki.userKeys, 2, null, null, false);
        pki.write("user1.der", user1.getEncoded());
        pki.write("user1.key", ("-----BEGIN PRIVATE KEY-----\n" + new String(Base64.encode(pki.userKeys.getPrivate().getEncoded()))
                + "\n-----END PRIVATE KEY-----\n").getBytes());
        run(token, "softhsm2-util", "--import", pki.path("user1.key"), "--token", "INC", "--pin", StandIns.PIN,
                "--id", "445331", "--label", "DS1");
        run(token, "pkcs11-tool", "--module", "/usr/lib/softhsm/libsofthsm2.so", "--token-label", "INC", "--login",
                "--pin", StandIns.PIN, "--write-object", pki.path("user1.der"), "--type", "cert", "--id", "445331");
        LocalPki.openssl(pki.dir, "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256", "-nodes", "-keyout", "ec.key",
                "-subj", "/CN=EC", "-outform", "DER", "-out", "ec.der");
        run(token, "pkcs11-tool", "--module", "/usr/lib/softhsm/libsofthsm2.so", "--token-label", "INC", "--login",
                "--pin", StandIns.PIN, "--write-object", pki.path("ec.der"), "--type", "cert", "--id", "4543");
        StandIns.readers("Reader 0=" + StandIns.INC_ATR);

        KeyPair user2 = LocalPki.keys();
        try (OutputStream out = new FileOutputStream(pki.path("user2.p12"))) {
            LocalPki.store(user2, pki.cert("CN=User 2,O=Test", user2, 3, null, null, false)).store(out, "changeit".toCharArray());
        }
        File tls = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "tls.p12");
        server = new RemoteSignServer(0, tls.getPath(), "changeit");
        server.addUser("alice:secret:1234:otp42:" + pki.path("user2.p12") + ":changeit");
        server.start();
        url = "https://127.0.0.1:" + server.getPort() + "/SignerService";
        byte[] doc = new byte[5000];
        new Random(1).nextBytes(doc);
        pki.write("doc.txt", doc);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    private static void run(File token, String... cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).inheritIO();
        pb.environment().put("SOFTHSM2_CONF", new File(token, "softhsm2.conf").getPath());
        assertEquals(cmd[0], 0, pb.start().waitFor());
    }

    private static KeyStore aks(String serverAS, String password, String p11on) throws Exception {
        ConfigParameter cfg = LocalPki.config();
        cfg.setServerAS(serverAS);
        cfg.setServerAS2(url);
        cfg.setUserNameAS("alice");
        cfg.setPasswordAS(password);
        cfg.setP11on(p11on);
        KeyStore ks = KeyStore.getInstance("AKS");
        ks.load(cfg);
        return ks;
    }

    private static Set<String> aliases(KeyStore ks) throws Exception {
        return new HashSet<String>(Collections.list(ks.aliases()));
    }

    private static String tokenAlias(KeyStore ks) throws Exception {
        for (String a : aliases(ks)) {
            if (a.endsWith("_DS1")) {
                return a;
            }
        }
        throw new AssertionError(aliases(ks).toString());
    }

    @Test
    public void aksListsTokenAndRemoteCertificates() throws Exception {
        Set<String> all = aliases(aks(url, "secret", "S"));
        assertEquals(all.toString(), 3, all.size());
        assertTrue(all.remove(remoteAlias));
        for (String a : all) {
            assertTrue(a, a.matches("P11_INC_[0-9a-f]{16}_[0-9]+_DS[01]"));
        }
        assertEquals(Collections.singleton(remoteAlias), aliases(aks(url, "secret", "F")));
        assertEquals(all, aliases(aks(url, "wrong", "S")));
    }

    @Test
    public void tokenEcCertificateIsLeftOutAndAnUnknownAliasHasNoKey() throws Exception {
        KeyStore ks = aks(url, "wrong", "S");
        assertEquals(aliases(ks).toString(), 2, aliases(ks).size());
        assertNull(ks.getKey("P11_INC_none", null));
    }

    @Test
    public void entriesAreReadOnly() throws Exception {
        KeyStore ks = aks(url, "secret", "F");
        X509Certificate cert = (X509Certificate) ks.getCertificate(remoteAlias);
        try {
            ks.deleteEntry(remoteAlias);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            ks.setCertificateEntry("new", cert);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        assertEquals(cert, ks.getCertificate(remoteAlias));
    }

    /**
     * Signs doc.txt, adds a second signature, and checks both with openssl and verifySignature;
     * with a wrong PIN the signature fails with refusal.
     */
    private static void signTwiceAndVerify(KeyStore ks, String alias, String pin, String name, String refusal) throws Exception {
        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
        PrivateKey key = (PrivateKey) ks.getKey(alias, pin.toCharArray());
        CMSUtils.createCadesSignature(pki.path("doc.txt"), pki.path(name + "1.p7m"), cert, key, "ACProvider", false);
        CMSUtils.addCadesSignature(pki.path(name + "1.p7m"), pki.path(name + ".p7m"), cert, key, "ACProvider", LocalPki.config(), false);
        LocalPki.openssl(pki.dir, "cms", "-verify", "-inform", "DER", "-in", name + ".p7m", "-CAfile", "ca.pem", "-binary", "-out", name + ".out");
        assertArrayEquals(pki.read("doc.txt"), pki.read(name + ".out"));
        List<Signer> signers = CMSUtils.verifySignature(pki.path(name + ".p7m"), null, pki.trust(), new Date(), LocalPki.config()).getSigner();
        assertEquals(2, signers.size());
        for (Signer s : signers) {
            assertTrue(s.isValidsignature());
            assertTrue(s.isValid());
        }
        try {
            CMSUtils.createCadesSignature(pki.path("doc.txt"), pki.path(name + "-bad.p7m"), cert,
                    (PrivateKey) ks.getKey(alias, "0000".toCharArray()), "ACProvider", false);
            fail("signed with a wrong PIN");
        } catch (Exception expected) { // BouncyCastle's, which createCadesSignature does not declare
            assertTrue(expected.toString(), expected instanceof CMSStreamException && expected.getCause().getMessage().endsWith(refusal));
        }
    }

    @Test
    public void tokenKeySignsCades() throws Exception {
        KeyStore ks = aks(url, "wrong", "S");
        signTwiceAndVerify(ks, tokenAlias(ks), StandIns.PIN, "token", "C_Login returned CKR 0xa0");
    }

    @Test
    public void remoteKeySignsCadesAtTheServiceThatListedIt() throws Exception {
        KeyStore ks = aks("http://127.0.0.1:9/", "secret", "F");
        assertEquals(url, ((ArubaKey) ks.getKey(remoteAlias, null)).getServiceurl());
        signTwiceAndVerify(ks, remoteAlias, "1234", "remote", "Remote signature refused");
    }

    @Test
    public void safeEnvelopeDecryptsOnTheToken() throws Exception {
        KeyStore ks = aks(url, "secret", "S");
        CMSUtils.createSafeEnvelop(pki.path("doc.txt"), pki.path("doc.p7e"),
                new X509Certificate[] {(X509Certificate) ks.getCertificate(tokenAlias(ks))}, "BC", CMSEnvelopedDataGenerator.AES128_CBC);
        // the same in DER, whose encrypted content is one primitive OCTET STRING, not chunks
        LocalPki.openssl(pki.dir, "cms", "-encrypt", "-binary", "-aes128", "-in", "doc.txt", "-outform", "DER", "-out", "der.p7e", "user1.der");
        for (String name : new String[] {"doc", "der"}) {
            CMSUtils.decryptSafeEnvelop(pki.path(name + ".p7e"), pki.path(name + ".dec"), ks, StandIns.PIN, "ACProvider");
            assertArrayEquals(name, pki.read("doc.txt"), pki.read(name + ".dec"));
        }
    }
}
