package it.ralvanex.ca.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.bouncycastle.util.io.Streams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DownloadTest {

    private HttpServer server;
    private String base;
    private ConfigParameter cfg;
    private String home;

    @Before
    public void start() throws Exception {
        home = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // GET answers the path, POST answers the body reversed
        server.createContext("/", exchange -> {
            byte[] answer;
            if ("POST".equals(exchange.getRequestMethod())) {
                // The whole body is read so the reply can be its reverse: abc becomes cba.
                String body = new String(Streams.readAll(exchange.getRequestBody()), "UTF-8");
                answer = new StringBuilder(body).reverse().toString().getBytes("UTF-8");
            } else {
                answer = exchange.getRequestURI().getPath().getBytes("UTF-8");
            }
            // The length is given up front, so the reply carries a fixed Content-Length.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        cfg = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
        cfg.setProxy("");
        cfg.setArubaProxyUrl("http://127.0.0.1:1/relay");
    }

    @After
    public void stop() {
        server.stop(0);
        System.setProperty("user.home", home);
    }

    @Test
    public void httpGetAndPost() throws Exception {
        // Without a body the request is a GET and the reply is the path; with a body it is a POST,
        // and abc comes back as cba.
        assertArrayEquals("/crl/a.crl".getBytes("UTF-8"), URLUtils.downloadUrl(base + "/crl/a.crl", null, cfg, ""));
        assertArrayEquals("cba".getBytes("UTF-8"), URLUtils.downloadUrl(base + "/tsa", "abc".getBytes("UTF-8"), cfg, "TSA"));
    }

    @Test
    public void fileUrlsUnderAFolderWithASpace() throws Exception {
        File dir = Files.createTempDirectory("with space").toFile();
        File file = new File(dir, "data file.bin");
        // The data includes 0 and 0xff, so any conversion of the bytes would show.
        byte[] data = {0, 1, 2, (byte) 0xff};
        Files.write(file.toPath(), data);
        // toASCIIString percent-encodes the spaces as %20, so downloadUrl and getStream must
        // decode the URL to find the file.
        String url = file.toURI().toASCIIString();
        assertArrayEquals(data, URLUtils.downloadUrl(url, null, cfg, ""));
        InputStream in = URLUtils.getStream(url, cfg);
        assertArrayEquals(data, Streams.readAll(in));
        in.close();
        // A missing file gives null rather than an exception.
        assertNull(URLUtils.downloadUrl(new File(dir, "missing").toURI().toASCIIString(), null, cfg, ""));
    }
}
