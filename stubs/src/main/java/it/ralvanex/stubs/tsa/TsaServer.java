/*
 * Stand-in for a timestamp authority (RFC 3161 over HTTP) on 127.0.0.1. Each POSTed
 * application/timestamp-query gets a TimeStampResponse whose token BouncyCastle signs with the
 * key and certificate given (the certificate needs the critical timeStamping extended key usage).
 * After its stock of marks is used up it answers the text "-1030" (marks ended); a body that is no
 * timestamp request gets "-2".
 * Start: java -cp 'stubs/target/*:stubs/target/lib/*' it.ralvanex.stubs.tsa.TsaServer <port> <key.pem> <cert.pem> [marks]
 */
package it.ralvanex.stubs.tsa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.Streams;

public class TsaServer {

    /** Policy of the tokens when the request names none. */
    public static final String POLICY = "2.999.1";

    private int marks;
    private long serial = 0;
    private final TimeStampResponseGenerator generator;

    /** marks below 0: no limit. */
    public TsaServer(PrivateKey key, X509Certificate cert, int marks) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.SHA256, POLICY);
        tokens.setCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Collections.singleton(cert)), "BC"));
        generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
        this.marks = marks;
    }

    public synchronized byte[] answer(byte[] query) throws Exception {
        TimeStampRequest request;
        try {
            request = new TimeStampRequest(query);
        } catch (Exception ex) {
            return "-2".getBytes();
        }
        if (marks == 0) {
            return "-1030".getBytes();
        }
        if (marks > 0) {
            marks--;
        }
        return generator.generate(request, BigInteger.valueOf(++serial), new Date(), "BC").getEncoded();
    }

    /** Serves POST requests on 127.0.0.1:port (0 picks a free port); stop the returned server. */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] reply;
                int code = 200;
                try {
                    reply = answer(Streams.readAll(ex.getRequestBody()));
                } catch (Exception e) {
                    reply = e.toString().getBytes();
                    code = 500;
                }
                ex.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
                ex.sendResponseHeaders(code, reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** Usage: TsaServer port key.pem cert.pem [marks]; the key is an unencrypted PKCS#8 RSA key. */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: TsaServer <port> <key.pem> <cert.pem> [marks]");
            System.exit(2);
        }
        String pem = new String(Files.readAllBytes(Paths.get(args[1])), "US-ASCII");
        pem = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pem)));
        FileInputStream in = new FileInputStream(args[2]);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        in.close();
        int marks = args.length > 3 ? Integer.parseInt(args[3]) : -1;
        HttpServer server = new TsaServer(key, cert, marks).start(Integer.parseInt(args[0]));
        System.out.println("TSA on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
