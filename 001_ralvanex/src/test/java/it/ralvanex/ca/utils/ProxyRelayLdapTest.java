package it.ralvanex.ca.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.ralvanex.stubs.relay.RelayServer;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.util.io.Streams;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Downloads through tinyproxy with Basic credentials, through the relay stand-in after a failure,
 * and from slapd. Every service runs on 127.0.0.1 and the relay URL always points there.
 */
public class ProxyRelayLdapTest {

    /**
     * Holds every settings and service folder; JUnit deletes it after the class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] SERVED = "served bytes".getBytes();
    /** The origin answers HTTP 500 while this is above zero, then the POST body or SERVED. */
    private static final AtomicInteger failures = new AtomicInteger();
    private static HttpServer origin, relay;
    /**
     * home keeps the real user.home, restored after the class.
     */
    private static String originUrl, relayUrl, home;

    @BeforeClass
    public static void startServers() throws Exception {
        home = System.getProperty("user.home");
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            byte[] body = Streams.readAll(ex.getRequestBody());
            // POST requests get their own body back, so the timestamp test can compare byte for
            // byte; any other request gets SERVED.
            byte[] out = "POST".equals(ex.getRequestMethod()) ? body : SERVED;
            // getAndDecrement tests the old value. After set(1), the first request gets 500 and
            // the counter drops to 0; the next gets 200 and the counter goes to -1, staying below
            // zero afterwards.
            ex.sendResponseHeaders(failures.getAndDecrement() > 0 ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        origin.start();
        originUrl = "http://127.0.0.1:" + origin.getAddress().getPort();
        relay = RelayServer.start(0);
        relayUrl = "http://127.0.0.1:" + relay.getAddress().getPort() + "/ArubaProxy/ProxyRequest";
    }

    @AfterClass
    public static void stopServers() {
        origin.stop(0);
        relay.stop(0);
        System.setProperty("user.home", home);
    }

    @Test
    public void httpDownloadThroughProxy() throws Exception {
        // The JVM caches proxy credentials per proxy host and port, so each password gets its own proxy.
        assertArrayEquals(SERVED, proxiedDownload("right", "/proxied"));
        // With the wrong password the proxied download must give null.
        assertNull(proxiedDownload("wrong", "/refused"));
    }

    @Test
    public void failedDownloadGoesThroughRelay() throws Exception {
        // One 500 from the origin, so the CRL must arrive through the relay.
        failures.set(1);
        assertArrayEquals(SERVED, URLUtils.downloadUrl(originUrl + "/crl", null, config(null), "CRL"));
    }

    @Test
    public void failedTimestampRequestGoesThroughRelay() throws Exception {
        // Uses all 256 byte values, so the relay must carry a binary body unchanged.
        byte[] query = new byte[256];
        for (int i = 0; i < query.length; i++) {
            query[i] = (byte) i;
        }
        failures.set(1);
        assertArrayEquals(query, URLUtils.downloadUrl(originUrl + "/tsa", query, config(null), "TSA"));
    }

    @Test
    public void crlFromLdap() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        X509V2CRLGenerator gen = new X509V2CRLGenerator();
        gen.setIssuerDN(new X500Principal("CN=Test CA"));
        gen.setThisUpdate(new Date());
        gen.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
        gen.setSignatureAlgorithm("SHA256withRSA");
        gen.addCRLEntry(BigInteger.TEN, new Date(), 1);
        byte[] crl = gen.generate(kpg.generateKeyPair().getPrivate()).getEncoded();

        File dir = tmp.newFolder();
        // A minimal slapd setup: an ldif database in its own new folder, suffix dc=test, pidfile
        // in dir.
        File conf = write(new File(dir, "slapd.conf"), "include /etc/ldap/schema/core.schema\n"
                + "pidfile " + dir + "/slapd.pid\ndatabase ldif\ndirectory " + tmp.newFolder() + "\nsuffix \"dc=test\"\n");
        // One entry, cn=Test CA under dc=test. In LDIF the double colon marks the value as Base64,
        // which binary data needs.
        File ldif = write(new File(dir, "crl.ldif"), "dn: dc=test\nobjectClass: dcObject\nobjectClass: organization\no: test\n\n"
                + "dn: cn=Test CA,dc=test\nobjectClass: cRLDistributionPoint\ncn: Test CA\n"
                + "certificateRevocationList;binary:: " + Base64.getEncoder().encodeToString(crl) + "\n");
        // slapadd loads the entries before slapd starts; a non-zero exit fails the test.
        assertTrue(new ProcessBuilder("/usr/sbin/slapadd", "-f", conf.getPath(), "-l", ldif.getPath()).inheritIO().start().waitFor() == 0);
        int port = freePort();
        // -d 0 keeps slapd in the foreground, so destroy on the Process ends it.
        Process slapd = start(port, "/usr/sbin/slapd", "-d", "0", "-f", conf.getPath(), "-h", "ldap://127.0.0.1:" + port + "/");
        try {
            ConfigParameter cfg = config(null);
            // %s takes the cn, with %20 for the space in Test CA; the part after ? names the
            // attribute fetched.
            String url = "ldap://127.0.0.1:" + port + "/cn=%s,dc=test?certificateRevocationList;binary";
            assertArrayEquals(crl, URLUtils.downloadUrl(String.format(url, "Test%20CA"), null, cfg, "CRL"));
            // An entry that does not exist gives null.
            assertNull(URLUtils.downloadUrl(String.format(url, "Nobody"), null, cfg, "CRL"));
        } finally {
            slapd.destroy();
            slapd.waitFor();
        }
    }

    /** Downloads originUrl + path with the ArFDProxy* keys pointing at a new tinyproxy that takes user/right. */
    private byte[] proxiedDownload(String password, String path) throws Exception {
        int port = freePort();
        File dir = tmp.newFolder();
        File log = new File(dir, "tinyproxy.log");
        File conf = write(new File(dir, "tinyproxy.conf"), "Port " + port + "\nListen 127.0.0.1\nAllow 127.0.0.1\n"
                + "BasicAuth user right\nLogLevel Connect\nLogFile \"" + log + "\"\n");
        Process tinyproxy = start(port, "tinyproxy", "-d", "-c", conf.getPath());
        try {
            // The ArFDProxy keys in the arDigiSign section give the proxy; the password passed in
            // is the one offered to tinyproxy.
            ConfigParameter cfg = config("[arDigiSign]\nArFDProxyName = 127.0.0.1\nArFDProxyPort = " + port
                    + "\nArFDProxyUser = user\nArFDProxyPassword = " + password + "\n");
            byte[] got = URLUtils.downloadUrl(originUrl + path, null, cfg, "CRL");
            // The log holds the absolute URL requested, which shows the request went through the
            // proxy.
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains("GET " + originUrl + path));
            return got;
        } finally {
            tinyproxy.destroy();
            tinyproxy.waitFor();
        }
    }

    /** Settings read from a new home holding the given arDigiCore.ini (none if null), relay on 127.0.0.1. */
    private static ConfigParameter config(String ini) throws Exception {
        // A new folder per call gives each test its own settings file.
        File newHome = tmp.newFolder();
        if (ini != null) {
            File dir = new File(newHome, ".arDigiSign");
            dir.mkdir();
            write(new File(dir, "arDigiCore.ini"), ini);
        }
        // Set before the ConfigParameter is built, because it reads its file from under user.home.
        System.setProperty("user.home", newHome.getPath());
        ConfigParameter cfg = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
        // The relay URL is set on the built object, not in the file.
        cfg.setArubaProxyUrl(relayUrl);
        return cfg;
    }

    /** Starts a service and waits until it accepts connections on the port. */
    private static Process start(int port, String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        // Tries up to 100 times, 100 ms apart, about 10 seconds in all, and fails at once if the
        // process has ended.
        for (int i = 0; i < 100; i++) {
            // try-with-resources closes the socket at once; it only proves the port is open.
            try (Socket s = new Socket("127.0.0.1", port)) {
                return p;
            } catch (java.io.IOException notYet) {
                assertTrue(command[0] + " ended", p.isAlive());
                Thread.sleep(100);
            }
        }
        p.destroy();
        throw new AssertionError(command[0] + " does not listen on " + port);
    }

    private static int freePort() throws Exception {
        // The socket closes on return, so the port is free but not reserved for the caller.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static File write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }
}
