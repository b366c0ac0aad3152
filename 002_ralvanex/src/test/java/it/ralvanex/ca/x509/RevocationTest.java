/*
 * Tests certificate status lookups through OCSP and CRLs served by LocalPki's local HTTP server.
 * setUp writes the OCSP responder's certificate and key, an index.txt revocation database and a
 * CA-signed CRL. Each test then issues a fresh user certificate whose serial selects an entry,
 * pointing its OCSP or CRL URL at that server. check() issues that certificate and returns the
 * X509Verify whose status codes the tests assert.
 */
package it.ralvanex.ca.x509;

import static org.junit.Assert.assertEquals;

import it.ralvanex.LocalPki;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.epc.EpcStore;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.x509.CRLReason;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Certificate status through OCSP (Debian's openssl ocsp) and CRLs over HTTP, all on 127.0.0.1. */
public class RevocationTest {

    private static LocalPki pki;
    private static String url;
    private static EpcStore store;

    @BeforeClass
    public static void setUp() throws Exception {
        pki = new LocalPki();
        url = pki.startServer();
        KeyPair ocspKeys = LocalPki.keys();
        // The responder's certificate and key are written as PEM files into the served directory
        // for the OCSP responder to sign its answers.
        pki.pem("ocsp.pem", pki.cert("CN=Test OCSP", ocspKeys, 2, null, null, false));
        pki.pem("ocsp.key", ocspKeys.getPrivate());
        // index.txt times use this two-digit-year UTC form; expiry is set 30 days ahead, and
        // revocation one day back so it is already in effect.
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String exp = f.format(new Date(System.currentTimeMillis() + 30 * LocalPki.DAY));
        String rev = f.format(new Date(System.currentTimeMillis() - LocalPki.DAY));
        // Tab-separated columns are status, expiry, revocation time with an optional reason, hex
        // serial, file name and subject. Serial 11 is valid, 12 is revoked for keyCompromise, 13
        // is on hold and 14 is revoked with no reason, matching serials 0x11 to 0x14 in the OCSP
        // test.
        pki.write("index.txt", ("V\t" + exp + "\t\t11\tunknown\t/CN=a\n"
                + "R\t" + exp + "\t" + rev + ",keyCompromise\t12\tunknown\t/CN=b\n"
                + "R\t" + exp + "\t" + rev + ",certificateHold,holdInstructionReject\t13\tunknown\t/CN=c\n"
                + "R\t" + exp + "\t" + rev + "\t14\tunknown\t/CN=d\n").getBytes());
        // The CRL is valid for one more day and lists 0x22, 0x23 and 0x27; serial 0x21 is absent,
        // so it should come out good.
        pki.write("ca.crl", pki.crl(pki.caKeys.getPrivate(), new Date(System.currentTimeMillis() + LocalPki.DAY),
                new long[] {0x22, CRLReason.keyCompromise}, new long[] {0x23, CRLReason.certificateHold},
                new long[] {0x27, CRLReason.unspecified}).getEncoded());
        store = pki.trust();
    }

    @AfterClass
    public static void tearDown() {
        pki.stopServer();
    }

    /**
     * The serial is both the certificate serial and the suffix of its CN; passing null for ocsp or
     * crl leaves that URL out of the issued certificate.
     */
    private static X509Verify check(LocalPki p, EpcStore s, long serial, String ocsp, String crl, ConfigParameter cfg) throws Exception {
        X509Certificate cert = p.cert("CN=User " + serial, p.userKeys, serial, ocsp, crl, false);
        return X509Utils.verifyX509(cert, null, s, cfg, false);
    }

    @Test
    public void ocspGivesGoodRevokedAndHoldWithAndWithoutPreferOCSP() throws Exception {
        // Both preference values must give the same answers: 0 for the valid entry, 1 for either
        // revoked one and 6 for the hold.
        for (String prefer : new String[] {"S", "F"}) {
            ConfigParameter cfg = LocalPki.config();
            cfg.setPreferOCSP(prefer);
            assertEquals(0, check(pki, store, 0x11, url + "ocsp", null, cfg).getCertstatus());
            assertEquals(1, check(pki, store, 0x12, url + "ocsp", null, cfg).getCertstatus());
            assertEquals(6, check(pki, store, 0x13, url + "ocsp", null, cfg).getCertstatus());
            assertEquals(1, check(pki, store, 0x14, url + "ocsp", null, cfg).getCertstatus()); // revoked without reason
        }
    }

    @Test
    public void ocspAnswerForAnotherCertificateOrRequestIsNotTaken() throws Exception {
        ConfigParameter cfg = LocalPki.config();
        assertEquals(0, check(pki, store, 0x11, url + "ocsp", null, cfg).getCertstatus());
        // resp.der holds the response to the lookup just made for 0x11; serving it as a static
        // file replays that answer, which must be rejected both for 0x12 and for a new request
        // about 0x11.
        pki.write("good11.der", pki.read("resp.der"));
        assertEquals(-3, check(pki, store, 0x12, url + "good11.der", null, cfg).getOcspstatus());
        assertEquals(-3, check(pki, store, 0x11, url + "good11.der", null, cfg).getOcspstatus());
    }

    @Test
    public void crlOverHttpGivesGoodRevokedAndHold() throws Exception {
        ConfigParameter cfg = LocalPki.config();
        assertEquals(0, check(pki, store, 0x21, null, url + "ca.crl", cfg).getCertstatus());
        assertEquals(1, check(pki, store, 0x22, null, url + "ca.crl", cfg).getCertstatus());
        assertEquals(6, check(pki, store, 0x23, null, url + "ca.crl", cfg).getCertstatus());
        assertEquals(1, check(pki, store, 0x27, null, url + "ca.crl", cfg).getCertstatus()); // no reason code
    }

    @Test
    public void crlExpiredForeignOrMissing() throws Exception {
        ConfigParameter cfg = LocalPki.config();
        // expired.crl's next update is a day past, and other.crl is signed with an unrelated key,
        // not the CA's; each is expected to give its own CRL status code.
        pki.write("expired.crl", pki.crl(pki.caKeys.getPrivate(), new Date(System.currentTimeMillis() - LocalPki.DAY)).getEncoded());
        pki.write("other.crl", pki.crl(LocalPki.keys().getPrivate(), new Date(System.currentTimeMillis() + LocalPki.DAY)).getEncoded());
        assertEquals(-4, check(pki, store, 0x24, null, url + "expired.crl", cfg).getCrlstatus());
        assertEquals(-5, check(pki, store, 0x25, null, url + "other.crl", cfg).getCrlstatus());
        // With no OCSP or CRL URL in the certificate, no status source exists, so the test expects
        // CRL status -2 and certificate status -1.
        X509Verify none = check(pki, store, 0x26, null, null, cfg);
        assertEquals(-2, none.getCrlstatus());
        assertEquals(-1, none.getCertstatus());
    }

    @Test
    public void cachedCrlIsReadWhileTheServerIsDown() throws Exception {
        // A separate LocalPki is used so that stopping its server leaves the shared server running
        // for the other tests.
        LocalPki own = new LocalPki();
        String ownUrl = own.startServer();
        own.write("ca.crl", own.crl(own.caKeys.getPrivate(), new Date(System.currentTimeMillis() + LocalPki.DAY),
                new long[] {0x22, CRLReason.keyCompromise}).getEncoded());
        EpcStore ownStore = own.trust();
        ConfigParameter cfg = LocalPki.config();
        cfg.setCacheCRL("S");
        assertEquals(1, check(own, ownStore, 0x22, null, ownUrl + "ca.crl", cfg).getCertstatus());
        own.stopServer();
        // With CRL caching set to "S", the revoked status is still found after the server stops;
        // switching to "F" makes the same lookup fail with CRL status -3.
        assertEquals(1, check(own, ownStore, 0x22, null, ownUrl + "ca.crl", cfg).getCertstatus());
        cfg.setCacheCRL("F");
        assertEquals(-3, check(own, ownStore, 0x22, null, ownUrl + "ca.crl", cfg).getCrlstatus());
    }
}
