package it.ralvanex.cms;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.epc.EpcStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.io.Streams;

/**
 * Test fixture made with openssl in a temporary folder (also the user home, for the settings): a
 * CA and two users, each with a certificate and a PKCS#12 key (password "changeit").
 */
public class TestPki {
    public final File dir;
    public final ConfigParameter cfg;
    public final X509Certificate ca;
    public final X509Certificate[] cert = new X509Certificate[2];
    public final PrivateKey[] key = new PrivateKey[2];
    public final KeyStore[] store = new KeyStore[2];

    public TestPki() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        dir = Files.createTempDirectory("pki").toFile();
        System.setProperty("user.home", dir.getPath());
        cfg = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
        Files.write(new File(dir, "pki.cnf").toPath(), ("[req]\ndistinguished_name=dn\n[dn]\n"
                + "[ca]\nbasicConstraints=critical,CA:TRUE\nkeyUsage=critical,keyCertSign,cRLSign\n"
                + "subjectKeyIdentifier=hash\n"
                + "[user]\nkeyUsage=critical,digitalSignature,nonRepudiation,keyEncipherment\n"
                + "subjectKeyIdentifier=hash\nauthorityKeyIdentifier=keyid\n"
                // qcStatements with QcCompliance, which a valid signer needs
                + "1.3.6.1.5.5.7.1.3=DER:30:0a:30:08:06:06:04:00:8e:46:01:01\n").getBytes());
        openssl("req", "-x509", "-config", "pki.cnf", "-extensions", "ca", "-newkey", "rsa:2048", "-nodes",
                "-keyout", "ca.key", "-out", "ca.pem", "-days", "3650", "-subj", "/C=IT/O=Test/CN=Test CA");
        ca = read("ca.pem");
        for (int i = 0; i < 2; i++) {
            String u = "user" + (i + 1);
            openssl("req", "-new", "-config", "pki.cnf", "-newkey", "rsa:2048", "-nodes", "-keyout", u + ".key",
                    "-out", u + ".csr", "-subj", "/C=IT/O=Test/CN=User " + (i + 1));
            openssl("x509", "-req", "-in", u + ".csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-set_serial",
                    "" + (i + 2), "-days", "365", "-extfile", "pki.cnf", "-extensions", "user", "-out", u + ".pem");
            openssl("pkcs12", "-export", "-in", u + ".pem", "-inkey", u + ".key", "-out", u + ".p12", "-passout",
                    "pass:changeit", "-keypbe", "PBE-SHA1-3DES", "-certpbe", "PBE-SHA1-3DES", "-macalg", "sha1");
            store[i] = KeyStore.getInstance("PKCS12", "BC");
            InputStream in = new FileInputStream(new File(dir, u + ".p12"));
            store[i].load(in, "changeit".toCharArray());
            in.close();
            String alias = (String) store[i].aliases().nextElement();
            key[i] = (PrivateKey) store[i].getKey(alias, "changeit".toCharArray());
            cert[i] = (X509Certificate) store[i].getCertificate(alias);
        }
    }

    public X509Certificate read(String name) throws Exception {
        InputStream in = new FileInputStream(new File(dir, name));
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            in.close();
        }
    }

    /** A trust list holding the built-in root and this CA. */
    public EpcStore trust() throws Exception {
        EpcStore store = new EpcStore();
        store.add(ca);
        return store;
    }

    public String path(String name) {
        return new File(dir, name).getPath();
    }

    /** Runs openssl in the fixture folder; fails with its output when it exits non-zero. */
    public void openssl(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "openssl";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        p.getOutputStream().close();
        byte[] out = Streams.readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new AssertionError(String.join(" ", cmd) + ": " + new String(out));
        }
    }
}
