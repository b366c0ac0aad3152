/*
 * Tests timestamping against a local TSA HTTP server that is started once for the whole class.
 * setUp starts the LocalPki file server, issues the TSA and signer certificates, and points the
 * shared cfg at the TSA's port. It also writes doc.txt, which every test marks, signs or verifies.
 * The tests share pki, cfg, store and signer, but each writes its own output file names, so their
 * order does not matter. tearDown stops both servers.
 */
package it.ralvanex.ca.tsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import it.ralvanex.LocalPki;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.cms.CMSUtils;
import it.ralvanex.cms.SignatureVerify;
import it.ralvanex.cms.Signer;
import it.ralvanex.epc.EpcStore;
import it.ralvanex.stubs.tsa.TsaServer;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Timestamps from the TSA stand-in: .tsr files, marks on CAdES signers, TSR and M7M checks. */
public class TimestampTest {

    private static LocalPki pki;
    private static String files;
    private static KeyPair tsaKeys;
    private static X509Certificate tsaCert;
    private static HttpServer tsa;
    private static EpcStore store;
    private static ConfigParameter cfg;
    private static X509Certificate signer;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = new LocalPki();
        files = pki.startServer();
        tsaKeys = LocalPki.keys();
        tsaCert = pki.cert("CN=Test TSA", tsaKeys, 3, null, null, true);
        // Port 0 lets the system pick a free port, which setUp reads back from getAddress when it
        // builds the TSA URL.
        tsa = new TsaServer(tsaKeys.getPrivate(), tsaCert, -1).start(0);
        store = pki.trust();
        cfg = LocalPki.config();
        cfg.setTSAUrl("http://127.0.0.1:" + tsa.getAddress().getPort() + "/");
        // The signer certificate is issued for pki.userKeys, so the signing calls must pass
        // pki.userKeys.getPrivate() to match it.
        signer = pki.cert("CN=Signer", pki.userKeys, 0x31, null, null, false);
        pki.write("doc.txt", "a document to timestamp\n".getBytes());
    }

    @AfterClass
    public static void tearDown() {
        tsa.stop(0);
        pki.stopServer();
    }

    @Test
    public void markOfAFileVerifiesAgainstThatFileOnly() throws Exception {
        TSAUtil.getMark(pki.path("doc.txt"), pki.path("doc.tsr"), cfg);
        assertTrue(TSAUtil.verifyMark(pki.path("doc.tsr"), pki.path("doc.txt"), cfg, store, new Date()).isValid());
        // changed.txt differs from doc.txt by a single added '!', so the mark taken over doc.txt
        // is expected to fail against it.
        pki.write("changed.txt", "a document to timestamp!\n".getBytes());
        assertFalse(TSAUtil.verifyMark(pki.path("doc.tsr"), pki.path("changed.txt"), cfg, store, new Date()).isValid());
    }

    @Test
    public void tsaErrorRepliesRaiseTheirExceptions() throws Exception {
        // This second TSA server is built with 0 instead of -1 and is expected to produce the
        // first entry of expected; the finally block stops it even when an assertion fails.
        HttpServer ended = new TsaServer(tsaKeys.getPrivate(), tsaCert, 0).start(0);
        pki.write("blocked", "-1001".getBytes());
        pki.write("refused", "-2".getBytes());
        // urls[i] is paired with expected[i]: the ended server, then the two files whose raw
        // bodies the PKI file server returns as the TSA reply.
        String[] urls = {"http://127.0.0.1:" + ended.getAddress().getPort() + "/", files + "blocked", files + "refused"};
        String[] expected = {"TSAMarkException: Marche terminate", "TSAUserException", "TSAMarkException: Errore nel formato"};
        try {
            for (int i = 0; i < urls.length; i++) {
                // Each URL gets a fresh config, so the shared cfg keeps pointing at the working
                // TSA for the other tests.
                ConfigParameter c = LocalPki.config();
                c.setTSAUrl(urls[i]);
                try {
                    TSAUtil.getMark(pki.path("doc.txt"), pki.path("err.tsr"), c);
                    // fail throws an AssertionError, which is not a RuntimeException, so it
                    // escapes the catch below and fails the test when no exception is raised.
                    fail(urls[i]);
                } catch (RuntimeException ex) {
                    // Throwable.toString is the class name, then ": ", then the message, so a
                    // substring check covers both the exception type and the start of its message.
                    assertTrue(ex.toString(), ex.toString().contains(expected[i]));
                }
            }
        } finally {
            ended.stop(0);
        }
    }

    @Test
    public void markedSignersShowTheirMarks() throws Exception {
        CMSUtils.createCadesSignature(pki.path("doc.txt"), pki.path("s.p7m"), signer, pki.userKeys.getPrivate(), "BC", false);
        Signer first = (Signer) CMSUtils.verifySignature(pki.path("s.p7m"), null, store, new Date(), cfg).getSigner().get(0);
        assertEquals(0, first.getMark().size());
        // Only the first signer gets a mark here; the test then expects the cosignature added with
        // true as its last argument to carry its own mark, leaving each of the two signers with
        // exactly one valid mark.
        CMSUtils.addMarkToSignature(pki.path("s.p7m"), pki.path("m.p7m"), first, cfg);
        KeyPair second = LocalPki.keys();
        CMSUtils.addCadesSignature(pki.path("m.p7m"), pki.path("mm.p7m"), pki.cert("CN=Second", second, 0x32, null, null, false),
                second.getPrivate(), "BC", cfg, true);
        List<Signer> signers = CMSUtils.verifySignature(pki.path("mm.p7m"), null, store, new Date(), cfg).getSigner();
        assertEquals(2, signers.size());
        for (Signer s : signers) {
            assertEquals(1, s.getMark().size());
            assertTrue(((MarkVerify) s.getMark().get(0)).isValid());
        }
    }

    @Test
    public void tsrAndM7mOfASignedDocumentVerify() throws Exception {
        CMSUtils.createCadesSignature(pki.path("doc.txt"), pki.path("t.p7m"), signer, pki.userKeys.getPrivate(), "BC", false);
        // The mark is taken over the signed .p7m itself, so both the TSR check and the M7M check
        // should report that one mark together with the single signer inside.
        TSAUtil.getMark(pki.path("t.p7m"), pki.path("t.tsr"), cfg);
        check(TSAUtil.TSR_verify(pki.path("t.tsr"), pki.path("t.p7m"), cfg, store, new Date()));

        // Bundles t.p7m and its t.tsr into t.m7m, which M7MVerify then checks without the separate
        // files.
        M7MUtils.create(pki.path("t.p7m"), pki.path("t.tsr"), pki.path("t.m7m"));
        check(M7MUtils.M7MVerify(pki.path("t.m7m"), cfg, store, new Date()));
    }

    /**
     * Shared assertions for a TSR or M7M result: exactly one valid mark and exactly one signer
     * whose signature is valid.
     */
    private static void check(TSRVerify v) {
        assertEquals(1, v.getMark().size());
        assertTrue(((MarkVerify) v.getMark().get(0)).isValid());
        assertEquals(1, v.getSigner().size());
        assertTrue(((Signer) v.getSigner().get(0)).isValidsignature());
    }
}
