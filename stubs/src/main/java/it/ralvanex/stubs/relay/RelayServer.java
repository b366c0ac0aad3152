/*
 * Stand-in for the download relay that ArubaProxy calls (ConfigParameter.getArubaProxyUrl()).
 * It reads the SOAP "proxy" request (type, url, optional Base64 postdate), fetches the http(s) URL
 * itself (a POST of the decoded postdate when there is one) and answers the bytes Base64 in
 * <return>. A failed fetch answers HTTP 500. Listens on 127.0.0.1 only.
 * Start: java -cp 'stubs/target/*:stubs/target/lib/*' it.ralvanex.stubs.relay.RelayServer <port>
 */
package it.ralvanex.stubs.relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.Streams;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class RelayServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("relay on http://127.0.0.1:" + server.getAddress().getPort() + "/ArubaProxy/ProxyRequest");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", RelayServer::relay);
        server.start();
        return server;
    }

    private static void relay(HttpExchange ex) throws IOException {
        byte[] answer;
        int code = 200;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody());
            String type = text(doc, "type");
            String url = text(doc, "url");
            String post = text(doc, "postdate");
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if ("TSA".equals(type)) {
                c.setRequestProperty("Content-Type", "application/timestamp-query");
            } else if ("RS".equals(type)) {
                c.setRequestProperty("Content-Type", "text/xml");
            }
            if (post != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(Base64.decode(post));
                }
            }
            byte[] body;
            try (InputStream in = c.getInputStream()) {
                body = Streams.readAll(in);
            }
            System.out.println("relay: " + type + " " + url + " -> " + body.length + " bytes");
            answer = ("<?xml version=\"1.0\" ?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + "<ns2:proxyResponse xmlns:ns2=\"http://proxy.aruba.it/\"><return>"
                    + new String(Base64.encode(body))
                    + "</return></ns2:proxyResponse></S:Body></S:Envelope>").getBytes("UTF-8");
        } catch (Exception e) {
            System.out.println("relay: failed: " + e);
            code = 500;
            answer = String.valueOf(e).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "text/xml" : "text/plain");
        ex.sendResponseHeaders(code, answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
