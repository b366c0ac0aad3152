/*
 * Fetches a URL through a SOAP proxy service instead of connecting directly. downloadUrl builds an
 * envelope with a type, the XML-escaped target URL and an optional Base64 POST body. It posts the
 * envelope to config.getArubaProxyUrl() via URLUtils.sendHttpRequest and returns the
 * Base64-decoded text of the first "return" element in the reply. Every failure, from sending to
 * parsing, is logged and yields null.
 */
package it.ralvanex.ca.utils;

import it.ralvanex.ca.provider.remotesign.ASUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ArubaProxy {
    
    /**
     * Shared by all calls, and null if setup failed. A DocumentBuilder is not guaranteed
     * thread-safe, so each parse holds its lock.
     */
    public static DocumentBuilder db = null;
    
    static {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With DOCTYPE declarations disallowed, any reply that carries one fails to parse. A
            // parser that lacks this feature throws ParserConfigurationException, which leaves db
            // null.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            db = factory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(ArubaProxy.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    
    public static byte[] downloadUrl(String urlStr, byte[] postData, ConfigParameter config, String provider) {

        
        
        byte result[] = null;
        byte[] response = null;
        // A provider of "TSA" or "RS" picks that type. Any other provider, null included, sends
        // "CRL".
        String soapAction = "CRL";
        
        if("TSA".equals(provider))
            soapAction = "TSA";
        
        if("RS".equals(provider))
            soapAction = "RS";
        
        
        String soap = "<?xml version=\"1.0\" ?>" +
            "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
            "<S:Body>" +
            "<ns2:proxy xmlns:ns2=\"http://proxy.aruba.it/\">" +
            "<type>" + soapAction + "</type>" +
            "<url>" + ASUtils.escapeXml(urlStr) + "</url>";
        
        if (postData != null) {
            // postData are the raw request bytes (binary for a timestamp request); they go into
            // the envelope Base64-encoded.
            soap = soap + "<postdate>" + new String(Base64.encode(postData)) + "</postdate>";
        }
        soap = soap + "</ns2:proxy>" + 
             "</S:Body>" +
             "</S:Envelope>";
        
        
        try {
            // In the applet runtime nothing is sent, response stays null and the method returns
            // null.
            if (config.getRuntimetype() != ConfigParameter.CONFIG_RUNTIMETYPE_APPLET) {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "text/xml");
                // getBytes() encodes the envelope with the platform default charset.
                response = URLUtils.sendHttpRequest(config.getArubaProxyUrl(), soap.getBytes(), config, headers, provider);
            }
        } catch (Exception ex) {
            Logger.getLogger(ArubaProxy.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if (response != null) {
            try {
                Document doc;
                synchronized (db) {
                    doc = db.parse(new ByteArrayInputStream(response));
                }
                // If the reply has no "return" element, item(0) is null. The resulting
                // NullPointerException is caught below, so the method returns null.
                Element el = (Element) doc.getElementsByTagName("return").item(0);
                result = Base64.decode(el.getTextContent());
            } catch (Exception ex) {
                Logger.getLogger(ArubaProxy.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return result;
    }
}
