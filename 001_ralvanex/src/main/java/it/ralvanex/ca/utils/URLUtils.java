/*
 * Fetches the bytes behind a URL for time-stamp, remote-signature and revocation-list requests.
 * downloadUrl picks a Content-Type from the request type and dispatches on the scheme: LDAP URLs
 * go to a directory search for a binary CRL attribute, HTTP(S) URLs to sendHttpRequest, and the
 * rest to fetchWithHeaders. Each network path builds an HTTP proxy from the same settings fields,
 * and HTTPS remote-signature calls share one SSL socket factory built once when the class loads.
 */
package it.ralvanex.ca.utils;

import com.sun.jna.Platform;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class URLUtils {

    private static SSLContext sslContext;
    private static SSLSocketFactory sslSocketFactory;

    static {
        // Passing nulls to init uses the default key managers, trust managers and random source; a
        // failure is only logged and leaves the factory null.
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception ex) {
            Logger.getLogger(URLUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static byte[] downloadUrl(String url, byte[] data, final ConfigParameter settings, String type) {
        byte[] output = null;
        try {
            HashMap head = new HashMap();
            // "TSA" and "RS" each get a Content-Type header and any other type sends none; a null
            // type throws inside the try and ends in the logging branch below.
            if (type.equals("TSA")) {
                head.put("Content-Type", "application/timestamp-query");
            } else if (type.equals("RS")) {
                head.put("Content-Type", "text/xml");
            }
            // Prefixes match case-insensitively and "http" also covers "https"; anything else,
            // such as a file URL, goes to fetchWithHeaders, while LDAP requests ignore both data
            // and headers.
            if (url.toLowerCase().startsWith("ldap")) {
                output = downloadCrl(url, settings);
            } else if (url.toLowerCase().startsWith("http")) {
                output = sendHttpRequest(url, data, settings, head, type);
            } else {
                output = fetchWithHeaders(url, settings, head);
            }
        } catch (FileNotFoundException fnfe) {
            output = null;
        } catch (Exception ex) {
            Logger.getLogger(URLUtils.class.getName()).log(Level.SEVERE, null, ex);
            // Other failures are logged and, unless the settings mark a server runtime, the same
            // request is retried through a separate downloader; with null settings the result
            // stays null.
            if (settings != null && settings.getRuntimetype() != ConfigParameter.CONFIG_RUNTIMETYPE_SRV) {
                output = ArubaProxy.downloadUrl(url, data, settings, type);
            }
        }
        return output;
    }

    /**
     * Returns an open stream the caller must close; file URLs are read straight from disk, without
     * the Windows leading-slash strip that fetchWithHeaders applies.
     */
    public static InputStream getStream(String urlFile, ConfigParameter settings) throws IOException {
        InputStream stream = null;
        Proxy proxyNet = null;
        // An empty or missing port falls back to 8080, e.g. host "proxy" with port "" gives
        // proxy:8080; a non-numeric port makes parseInt throw NumberFormatException.
        if (settings.getProxy() != null && !settings.getProxy().equals("")) {
            if (settings.getProxyPort() != null && !settings.getProxyPort().equals("")) {
                proxyNet = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.getProxy(), Integer.parseInt(settings.getProxyPort())));
            }
            else {
                proxyNet = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.getProxy(), 8080));
            }
        }

        URL url = new URL(urlFile);

        if (urlFile.toLowerCase().startsWith("file")) {
            // URLDecoder turns "+" into a space, so it is first escaped as "%2B", e.g. "a+b.crl"
            // decodes back to "a+b.crl".
            stream = new FileInputStream(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
        } else if (proxyNet == null) {
            stream = url.openConnection().getInputStream();
        } else {
            stream = url.openConnection(proxyNet).getInputStream();
        }
        return stream;
    }

    private static byte[] fetchWithHeaders(String url, final ConfigParameter settings, HashMap head) throws IOException {
        InputStream stream = null;
        byte[] output = null;
        Proxy proxyNet = null;
        if (settings.getProxy() != null && !settings.getProxy().equals("")) {
            if (settings.getProxyPort() != null && !settings.getProxyPort().equals("")) {
                proxyNet = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.getProxy(), Integer.parseInt(settings.getProxyPort())));
            }
            else {
                proxyNet = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.getProxy(), 8080));
            }
        }
        URL urlObj = new URL(url);
        // Decoding maps "%20" to a space and keeps a "+", e.g. "file:/C:/My%20Dir/a.crl" gives "/C:/My
        // Dir/a.crl", and the Windows strip gives "C:/My Dir/a.crl".
        String fileName = URLDecoder.decode(urlObj.getFile().replace("+", "%2B"), "UTF-8");
        // on Windows the path of a file URL starts with a slash before the drive letter
        if (Platform.isWindows()) {
            fileName = fileName.substring(1);
        }
        // The scheme test uses the original string, so the decoded fileName only matters for file
        // URLs.
        if (url.toLowerCase().startsWith("file")) {
            stream = new FileInputStream(fileName);
        } else if (proxyNet == null) {
            URLConnection u = urlObj.openConnection();
            Set<String> keys = head.keySet();
            for (String element : keys) {
                u.setRequestProperty(element, (String) head.get(element));
            }
            stream = u.getInputStream();
        } else {
            URLConnection u = urlObj.openConnection(proxyNet);
            Set<String> keys = head.keySet();
            for (String element : keys) {
                u.setRequestProperty(element, (String) head.get(element));
            }
            stream = u.getInputStream();
        }
        if (stream != null) {
            // Copies in 512-byte chunks until read returns -1; an empty resource gives an empty
            // array, not null.
            byte[] bytes = new byte[512];
            int bytesRead = stream.read(bytes);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (bytesRead != -1) {
                baos.write(bytes, 0, bytesRead);
                //read next chunk
                bytesRead = stream.read(bytes);
            }
            stream.close();
            output = baos.toByteArray();
        }
        return output;
    }//fetch url

    /**
     * The cast to HttpURLConnection assumes an http or https URL, which downloadUrl checks before
     * calling.
     */
    static byte[] sendHttpRequest(String url, byte[] data, final ConfigParameter settings, HashMap head, String type) throws IOException {
        InputStream inputStream = null;
        byte[] output = null;
        Proxy proxyNet = null;
        if (settings.getProxy() != null && !settings.getProxy().equals("")) {
            if (settings.getProxyPort() != null && !settings.getProxyPort().equals("")) {
                proxyNet = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.getProxy(), Integer.parseInt(settings.getProxyPort())));
            }
            else {
                proxyNet = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.getProxy(), 8080));
            }
        }
        URL urlObj = new URL(url);
        URLConnection u = null;
        if (proxyNet == null) {
            u = urlObj.openConnection();
        } else {
            u = urlObj.openConnection(proxyNet);
        }
        HttpURLConnection httpUrlConnection = (HttpURLConnection) u;
        // Remote-signature requests must use HTTPS and get short timeouts (3 s to connect, 2 s per
        // read) plus the shared socket factory; other types keep connection defaults, and
        // configuration errors are logged without stopping the request.
        if (type.equals("RS")) {
            if ((httpUrlConnection instanceof HttpsURLConnection) == false) {
                throw new IOException("Remote signature Must Be Secure...");
            }
            HttpsURLConnection https = null;
            try {
                https = (HttpsURLConnection) httpUrlConnection;
                https.setConnectTimeout(3000);
                https.setReadTimeout(2000);
                https.setSSLSocketFactory(sslSocketFactory);
            } catch (Exception ex) {
                Logger.getLogger(URLUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        // Headers are set before the output stream is opened, since opening it connects and
        // request properties can no longer change.
        Set<String> keys = head.keySet();
        for (String element : keys) {
            httpUrlConnection.setRequestProperty(element, (String) head.get(element));
        }
        // Without data the request stays a GET; with data the method becomes POST before the body
        // is written.
        if (data != null) {
            // write request
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            OutputStream out = u.getOutputStream();
            out.write(data);
            out.close();
        }

        // read response
        inputStream = u.getInputStream();
        if (inputStream != null) {
            // The response is gathered in 64000-byte reads into a growing buffer, so the whole
            // body is held in memory.
            byte[] bytes = new byte[64000];
            int bytesRead = inputStream.read(bytes);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (bytesRead != -1) {
                baos.write(bytes, 0, bytesRead);
                //read next chunk
                bytesRead = inputStream.read(bytes);
            }
            inputStream.close();
            output = baos.toByteArray();
        }
        return output;
    }


    /**
     * Searches the LDAP URL for entries carrying a binary CRL attribute and returns the last one
     * found, or null when none match.
     */
    private static byte[] downloadCrl(String url, final ConfigParameter settings) throws NamingException {
        byte[] crlData = null;
        // These SOCKS settings are JVM-wide system properties that stay set after the call and
        // apply to later socket connections in the process.
        if (settings.getSocksProxy() != null && !settings.getSocksProxy().equals("")) {
            System.setProperty("socksProxyHost", settings.getSocksProxy());
        }
        if (settings.getSocksProxyPort() != null && !settings.getSocksProxyPort().equals("")) {
            System.setProperty("socksProxyPort", settings.getSocksProxyPort());
        }
        // No environment is given, so the full ldap URL passed to search supplies the host and
        // base entry.
        DirContext ctx = new InitialDirContext();
        NamingEnumeration answer = ctx.search(url, "(certificateRevocationList;binary=*)", null);

        // Each result overwrites crlData, so with several matches only the last CRL is kept; each
        // length is also printed to standard output.
        while (answer.hasMore()) {
            SearchResult sr = (SearchResult) answer.next();
            Attributes attrs = sr.getAttributes();
            Attribute crlAttr = attrs.get("certificateRevocationList;binary");
            System.out.println(" CRL = " + ((byte[]) crlAttr.get()).length);
            crlData = (byte[]) crlAttr.get();
        }
        ctx.close();
        return crlData;
    }//download certificate revocation list

}
