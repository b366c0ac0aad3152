/*
 * Builds a throwaway PKI in a temporary folder. The constructor registers Bouncy Castle, makes the
 * folder, points user.home at it and creates the self-signed CA; the other methods issue
 * certificates and CRLs from that CA, wrap keys in stores, and read or write files in the folder.
 * startServer publishes the folder over HTTP, and its OCSP path runs openssl on files the test
 * must first write there by name: index.txt, ocsp.pem and ocsp.key. cert reads the ca field, so
 * only certificates made after the constructor are signed by the CA.
 */
package it.ralvanex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.epc.EpcStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.util.io.Streams;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/**
 * Test PKI made at test time: a CA (also ca.pem in the folder, which is the user home), keys,
 * certificates naming OCSP and CRL addresses on 127.0.0.1, CRLs, and one HTTP server on 127.0.0.1 that serves the files of a folder (GET or
 * POST) and answers OCSP at /ocsp through Debian's "openssl ocsp" with the folder's index.txt.
 */
public class LocalPki {

    /**
     * A day in milliseconds, for the validity and CRL dates.
     */
    public static final long DAY = 24L * 3600 * 1000;
    public final KeyPair caKeys;
    public final KeyPair userKeys;
    public final X509Certificate ca;
    public final File dir;
    private HttpServer server;

    public LocalPki() throws Exception {
        // The BC provider is needed by name to sign the certificates and CRLs and for the PKCS#12
        // store.
        Security.addProvider(new BouncyCastleProvider());
        dir = Files.createTempDirectory("pki").toFile();
        // This changes the property for the whole JVM, so any code that reads user.home afterwards
        // sees the folder.
        System.setProperty("user.home", dir.getPath());
        caKeys = keys();
        userKeys = keys();
        // ca is still null here, so the CA signs itself, with serial 1.
        ca = cert("CN=Test CA", caKeys, 1, null, null, false);
        // The OCSP responder reads this file as its -CA.
        pem("ca.pem", ca);
    }

    public static KeyPair keys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        return gen.generateKeyPair();
    }

    /** A certificate for keys, signed by the CA (by itself when ca is still null); the CA's carry QcCompliance. */
    public X509Certificate cert(String dn, KeyPair keys, long serial, String ocspUrl, String crlUrl, boolean tsa) throws Exception {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.valueOf(serial));
        gen.setSubjectDN(new X500Principal(dn));
        gen.setIssuerDN(ca == null ? new X500Principal(dn) : ca.getSubjectX500Principal());
        gen.setNotBefore(new Date(System.currentTimeMillis() - 2 * DAY));
        // Validity starts two days back and lasts 60 days for the CA and 30 for the others, so
        // each issued certificate ends well before the CA.
        gen.setNotAfter(new Date(System.currentTimeMillis() + (ca == null ? 60 : 30) * DAY));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        gen.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifierStructure(keys.getPublic()));
        if (ca == null) {
            // Only the self-signed CA is marked as a CA, with a critical BasicConstraints.
            gen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
        } else {
            gen.addExtension(X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifierStructure(ca));
            gen.addExtension(X509Extensions.QCStatements, false, new DERSequence(new QCStatement(QCStatement.id_etsi_qcs_QcCompliance)));
        }
        if (ocspUrl != null) {
            // With an OCSP URL, the certificate names it as its OCSP access location.
            gen.addExtension(X509Extensions.AuthorityInfoAccess, false, new AuthorityInformationAccess(
                    X509ObjectIdentifiers.ocspAccessMethod, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)));
        }
        if (crlUrl != null) {
            gen.addExtension(X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                new DistributionPoint(new DistributionPointName(DistributionPointName.FULL_NAME, new GeneralNames(
                        new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl))), null, null) }));
        }
        if (tsa) {
            // A critical ExtendedKeyUsage limited to timestamping marks a TSA certificate.
            gen.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        }
        // A self-signed certificate uses its own key; any other is signed with the CA key.
        return gen.generate(ca == null ? keys.getPrivate() : caKeys.getPrivate(), "BC");
    }

    /** A CRL of the CA signed by signer; each revoked entry is {serial, reason}, revoked yesterday. */
    public X509CRL crl(PrivateKey signer, Date nextUpdate, long[]... revoked) throws Exception {
        // The issuer is always the CA but the signer is a parameter, so the CRL verifies against
        // the CA only when caKeys.getPrivate() is passed.
        X509V2CRLGenerator gen = new X509V2CRLGenerator();
        gen.setIssuerDN(ca.getSubjectX500Principal());
        // Issued three days back, before the revocations dated yesterday.
        gen.setThisUpdate(new Date(System.currentTimeMillis() - 3 * DAY));
        gen.setNextUpdate(nextUpdate);
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        for (long[] r : revoked) {
            // Each row needs two values: {5, 1} revokes serial 5 with reason code 1,
            // keyCompromise.
            gen.addCRLEntry(BigInteger.valueOf(r[0]), new Date(System.currentTimeMillis() - DAY), (int) r[1]);
        }
        return gen.generate(signer, "BC");
    }

    /** A PKCS#12 store of BC (password "changeit") with the keys and their certificate. */
    public static KeyStore store(KeyPair keys, X509Certificate cert) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        // Loading with no stream starts an empty store.
        ks.load(null, null);
        // The chain holds only the given certificate.
        ks.setKeyEntry("key", keys.getPrivate(), "changeit".toCharArray(), new Certificate[] {cert});
        return ks;
    }

    /** A trust list holding the CA. */
    public EpcStore trust() throws Exception {
        EpcStore store = new EpcStore();
        store.add(ca);
        return store;
    }

    public String path(String name) {
        return new File(dir, name).getPath();
    }

    public byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    public void write(String name, byte[] data) throws IOException {
        Files.write(new File(dir, name).toPath(), data);
    }

    /** Runs openssl in dir; an exit other than 0 throws IOException with its output. */
    @SneakyThrows
    public static void openssl(File dir, String... args) {
        List<String> cmd = new ArrayList<String>(Arrays.asList(args));
        cmd.add(0, "openssl");
        // Error output is merged in, so a failure message holds everything openssl printed.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot block the process.
        byte[] out = Streams.readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException(cmd + ": " + new String(out));
        }
    }

    public void pem(String name, Object obj) throws IOException {
        PEMWriter w = new PEMWriter(new FileWriter(new File(dir, name)));
        w.writeObject(obj);
        w.close();
    }

    /** Starts the folder's HTTP server (and OCSP at /ocsp); returns its base URL. */
    public String startServer() throws IOException {
        // Port 0 lets the system pick a free port, which the returned URL reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // A request body is read and dropped, so POST is answered like GET.
                Streams.readAll(ex.getRequestBody());
                // The URL path is resolved under the folder: /ca.crl serves dir/ca.crl, and
                // anything that is not a file gets 404.
                File f = new File(dir, ex.getRequestURI().getPath());
                reply(ex, f.isFile() ? Files.readAllBytes(f.toPath()) : null);
            }
        });
        // HttpServer picks the longest matching context, so /ocsp requests come here rather than
        // to /.
        server.createContext("/ocsp", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // Each request passes through req.der and resp.der in the folder.
                write("req.der", Streams.readAll(ex.getRequestBody()));
                // A failing openssl run throws IOException, which leaves the handler before any
                // reply is sent.
                openssl(dir, "ocsp", "-index", "index.txt", "-CA", "ca.pem", "-rsigner", "ocsp.pem", "-rkey", "ocsp.key",
                        "-reqin", "req.der", "-respout", "resp.der");
                reply(ex, read("resp.der"));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stopServer() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    static void reply(HttpExchange ex, byte[] body) throws IOException {
        // A length of -1 sends the 404 with no body; a 200 declares the exact body length.
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        // Closing the body stream ends the exchange, including the 404.
        out.close();
    }

    /** Settings of the application runtime whose relay fallback points at a closed loopback port. */
    public static ConfigParameter config() {
        ConfigParameter cfg = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
        cfg.setArubaProxyUrl("http://127.0.0.1:9/");
        return cfg;
    }
}
