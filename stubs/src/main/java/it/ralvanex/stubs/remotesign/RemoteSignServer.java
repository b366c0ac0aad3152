/*
 * Stand-in for the remote-sign service (an outside host): an HTTPS server on 127.0.0.1 that answers
 * the SOAP operations of namespace http://signservice.ralvanex.it/ that the client sends
 * (certlistop, createSession, closeSession, temppwd, signhash) for the users it is given, and signs
 * for real with their RSA keys (SHA-256 with RSA, PKCS#1 v1.5).
 *
 * Start: RemoteSignServer <port> <tls.p12> <tls-password> <user>:<password>:<pin>:<otp>[:<keys.p12>:<keys-password>] ...
 * Each key entry of a user's keys.p12 is one of that user's certificates; its alias is the certificate id.
 */
package it.ralvanex.stubs.remotesign;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.Streams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteSignServer {

    /** DigestInfo prefix of a SHA-256 hash (PKCS#1 v1.5). */
    private static final byte[] SHA256_PREFIX = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01,
            0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

    static class User {
        String password, pin, otp;
        Map<String, PrivateKey> keys = new HashMap<String, PrivateKey>();
        Map<String, X509Certificate> certs = new HashMap<String, X509Certificate>();
        Set<String> pins = new HashSet<String>();
        Set<String> sessions = new HashSet<String>();
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final HttpsServer server;

    public RemoteSignServer(int port, String tlsP12, String tlsPassword) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(tlsP12)) {
            ks.load(in, tlsPassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, tlsPassword.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        // one thread per connection, so concurrent clients are not queued behind each other's handshakes
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
    }

    /** user:password:pin:otp[:keys.p12:keys-password] */
    public void addUser(String spec) throws Exception {
        String[] f = spec.split(":");
        User u = new User();
        u.password = f[1];
        u.pin = f[2];
        u.otp = f[3];
        u.pins.add(u.pin);
        if (f.length > 5) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(f[4])) {
                ks.load(in, f[5].toCharArray());
            }
            for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
                String id = e.nextElement();
                if (ks.isKeyEntry(id)) {
                    u.keys.put(id, (PrivateKey) ks.getKey(id, f[5].toCharArray()));
                    u.certs.put(id, (X509Certificate) ks.getCertificate(id));
                }
            }
        }
        synchronized (users) {
            users.put(f[0], u);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static String text(Document doc, String tag) {
        NodeList nl = doc.getElementsByTagName(tag);
        return nl.getLength() > 0 ? nl.item(0).getTextContent() : "";
    }

    private void handle(HttpExchange ex) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(Streams.readAll(ex.getRequestBody())));
            Node op = doc.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
            while (op != null && op.getNodeType() != Node.ELEMENT_NODE) {
                op = op.getNextSibling();
            }
            String name = op.getLocalName();
            String reply;
            synchronized (users) {
                reply = answer(name, doc);
            }
            byte[] out = ("<?xml version=\"1.0\" ?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + "<ns2:" + name + "Response xmlns:ns2=\"http://signservice.ralvanex.it/\">" + reply
                    + "</ns2:" + name + "Response></S:Body></S:Envelope>").getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private String answer(String op, Document doc) throws Exception {
        // createSession and closeSession send "user@domain"
        String userName = text(doc, "user").replaceAll("@.*", "");
        User u = users.get(userName);
        boolean auth = u != null && u.password.equals(text(doc, "userPWD"));
        if (op.equals("certlistop")) {
            if (!auth) {
                return "<return><status>KO</status></return>";
            }
            StringBuilder sb = new StringBuilder("<return><status>OK</status><key>" + u.pin + "</key>");
            for (Map.Entry<String, X509Certificate> c : u.certs.entrySet()) {
                sb.append("<certlist><id>").append(c.getKey()).append("</id><content>")
                        .append(new String(Base64.encode(c.getValue().getEncoded()))).append("</content></certlist>");
            }
            return sb.append("</return>").toString();
        } else if (op.equals("createSession")) {
            if (!auth) {
                return "<return>KO</return>";
            }
            String session = UUID.randomUUID().toString();
            u.sessions.add(session);
            return "<return>" + session + "</return>";
        } else if (op.equals("closeSession")) {
            return "<return>" + (auth && u.sessions.remove(text(doc, "session")) ? "OK" : "KO") + "</return>";
        } else if (op.equals("temppwd")) {
            if (!auth || !u.otp.equals(text(doc, "otpPwd"))) {
                return "<return><status>KO</status></return>";
            }
            String tmp = UUID.randomUUID().toString().substring(0, 8);
            u.pins.add(tmp);
            return "<return><status>OK</status><tmppwd>" + tmp + "</tmppwd></return>";
        } else if (op.equals("signhash")) {
            PrivateKey key = auth ? u.keys.get(text(doc, "certID")) : null;
            byte[] hash = Base64.decode(text(doc, "hash"));
            if (key == null || !u.pins.contains(text(doc, "otpPwd")) || hash.length != 32) {
                return "<return><status>KO</status></return>";
            }
            byte[] digestInfo = new byte[SHA256_PREFIX.length + hash.length];
            System.arraycopy(SHA256_PREFIX, 0, digestInfo, 0, SHA256_PREFIX.length);
            System.arraycopy(hash, 0, digestInfo, SHA256_PREFIX.length, hash.length);
            Signature sig = Signature.getInstance("NONEwithRSA");
            sig.initSign(key);
            sig.update(digestInfo);
            return "<return><status>OK</status><signature>" + new String(Base64.encode(sig.sign())) + "</signature></return>";
        }
        return "<return>KO</return>";
    }

    public static void main(String[] args) throws Exception {
        RemoteSignServer s = new RemoteSignServer(Integer.parseInt(args[0]), args[1], args[2]);
        for (int i = 3; i < args.length; i++) {
            s.addUser(args[i]);
        }
        s.start();
        System.out.println("remote-sign stand-in on https://127.0.0.1:" + s.getPort() + "/");
    }
}
