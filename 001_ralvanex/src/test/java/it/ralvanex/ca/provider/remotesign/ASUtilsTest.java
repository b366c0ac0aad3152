package it.ralvanex.ca.provider.remotesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.stubs.remotesign.RemoteSignServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ASUtilsTest {

    private static RemoteSignServer server;
    /**
     * url is the SignerService endpoint of the local server; home keeps the real user.home so it
     * can be put back.
     */
    private static String url, home;

    @BeforeClass
    public static void startStandIn() throws Exception {
        home = System.getProperty("user.home");
        // This must come before any ConfigParameter is built, because the settings are read from
        // under user.home.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // The TLS keystore sits next to the JVM trust store, so javax.net.ssl.trustStore must be
        // set; without it the File constructor gets null and throws.
        File tls = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "tls.p12");
        server = new RemoteSignServer(0, tls.getPath(), "changeit");
        // The fields are user, password, PIN and OTP, matching the values the tests expect.
        server.addUser("alice:secret:1234:otp42");
        server.start();
        url = "https://127.0.0.1:" + server.getPort() + "/SignerService";
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
        System.setProperty("user.home", home);
    }

    private static ConfigParameter config(String serverAS, String serverAS2) {
        ConfigParameter cfg = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
        cfg.setArubaProxyUrl("http://127.0.0.1:9/");
        cfg.setServerAS(serverAS);
        cfg.setServerAS2(serverAS2);
        cfg.setUserNameAS("alice");
        cfg.setUserDomainAS("dom");
        cfg.setPasswordAS("secret");
        return cfg;
    }

    @Test
    public void accountCallsGiveTheServiceAnswers() {
        ConfigParameter cfg = config(url, url);
        assertTrue(ASUtils.checkPassword(cfg, "secret"));
        assertFalse(ASUtils.checkPassword(cfg, "wrong"));

        // Gives a session id on success and KO on a wrong password; closing the same id a second
        // time also gives KO.
        String session = ASUtils.createSession(url, cfg, "secret");
        assertNotEquals("KO", session);
        assertEquals("OK", ASUtils.closeSession(url, cfg, "secret", session));
        assertEquals("KO", ASUtils.closeSession(url, cfg, "secret", session));
        assertEquals("KO", ASUtils.createSession(url, cfg, "wrong"));

        // A wrong password gives null here, not KO as in the session calls.
        assertEquals("1234", ASUtils.retrivePin(url, cfg, "secret"));
        assertEquals(null, ASUtils.retrivePin(url, cfg, "wrong"));
        // Only the length of the temporary PIN is checked, 8 characters; an unknown OTP gives KO.
        String temp = ASUtils.retriveTempPin(cfg, "otp42");
        assertNotEquals("KO", temp);
        assertEquals(8, temp.length());
        assertEquals("KO", ASUtils.retriveTempPin(cfg, "otp00"));
    }

    @Test
    public void callsGoToTheSecondServerWhenTheFirstIsDown() {
        String down = "https://127.0.0.1:9/SignerService";
        ConfigParameter cfg = config(down, url);
        // the first server is picked at random: a few rounds try both orders
        for (int i = 0; i < 4; i++) {
            assertTrue(ASUtils.checkPassword(cfg, "secret"));
            assertNotEquals("KO", ASUtils.retriveTempPin(cfg, "otp42"));
        }
        // With both servers unreachable, sendXML returns a result whose URL is empty instead of
        // throwing.
        assertEquals("", ASConnection.sendXML("<x/>", config(down, down)).getUrl());
    }

    @Test
    public void callsFromSeveralThreadsAtOnceGiveTheServiceAnswers() throws Exception {
        final ConfigParameter cfg = config(url, url);
        final AtomicInteger wrong = new AtomicInteger();
        // Eight threads making 50 calls each, 400 in all, share one ConfigParameter; every answer
        // other than 1234 is counted, and the count must stay 0.
        Thread[] threads = new Thread[8];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                for (int j = 0; j < 50; j++) {
                    if (!"1234".equals(ASUtils.retrivePin(url, cfg, "secret"))) {
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[i].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        assertEquals(0, wrong.get());
    }

    @Test
    public void hostVerifierRefusesAHostTheCertificateDoesNotName() throws Exception {
        // the stand-in's certificate names 127.0.0.1 and localhost
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setHostnameVerifier(new RSHostVerify());
        c.connect();
        c.disconnect();
        // A socket from the default factory gives an SSL session that can be checked against a
        // host name without any URL.
        SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("127.0.0.1", server.getPort());
        try {
            assertFalse(new RSHostVerify().verify("example.org", socket.getSession()));
        } finally {
            socket.close();
        }
    }
}
