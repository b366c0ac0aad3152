/*
 * Builds SOAP request envelopes for the remote signing web service by string concatenation,
 * escaping each caller or configuration value with escapeXml. It sends them through ASConnection
 * and reads the reply with one shared DocumentBuilder. checkPassword and retriveTempPin use
 * sendXML, which tries both configured servers in random order; createSession, closeSession and
 * retrivePin post to a caller-given url via sendXMLUrl. Replies are inspected by tag name only
 * (return, status, key, tmppwd), and a negative or unreadable reply yields a default value of
 * false, "KO" or null. Parse and I/O errors are logged and swallowed.
 */
package it.ralvanex.ca.provider.remotesign;

import it.ralvanex.ca.utils.ConfigParameter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ASUtils {
    /**
     * Configured in the static block before the builder is created, since a builder takes the
     * factory's settings at creation time.
     */
    private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    // Shared by all calls: each parse holds its lock, since a DocumentBuilder is not thread-safe.
    private static DocumentBuilder documentBuilder = null;

    static {
        // Kept in a separate try from the builder creation, so a parser that rejects one of these
        // features still leaves a usable builder.
        try {
            // Le risposte del server non devono poter caricare entità esterne
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setExpandEntityReferences(false);
        } catch (Exception ex){
            Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // If this fails the field stays null; the static block itself never throws.
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (Exception ex){
            Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Rende sicuro un valore da inserire come testo nella richiesta xml
    public static String escapeXml(String value){
        if (value == null){
            // A null value stays null here, and concatenating it into a request writes the four
            // letters null as the element text.
            return null;
        }
        // & has to be replaced first. Done later, it would re-escape the entities just produced,
        // turning "<" into "&amp;lt;" instead of "&lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static boolean checkPassword (ConfigParameter configParameter, String password){
        boolean ret = false;
        
        // Precondition: password must be non-null. An empty password, a null config or a missing
        // user name skips the request and returns false.
        if ((configParameter!=null)&&(configParameter.getUserNameAS()!=null)&&(!configParameter.getUserNameAS().equals(""))&&(!password.equals(""))){
            String xml;
            // Same certlistop request as retrivePin. User name and domain go in separate user and
            // typeOtpAuth fields, unlike the session calls, which send user@domain.
            xml="<?xml version=\"1.0\" ?>"
                    + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<S:Body>"
                    + "<ns2:certlistop xmlns:ns2=\"http://signservice.ralvanex.it/\">"
                    + "<request>"
                    + "<identity>"
                    + "<otpPwd></otpPwd>"
                    + "<typeHSM>cosign</typeHSM>"
                    + "<typeOtpAuth>" + escapeXml(configParameter.getUserDomainAS()) + "</typeOtpAuth>"
                    + "<user>" + escapeXml(configParameter.getUserNameAS()) + "</user>"
                    + "<userPWD>" + escapeXml(password) + "</userPWD>"
                    + "</identity>"
                    + "</request>"
                    + "</ns2:certlistop>"
                    + "</S:Body>"
                    + "</S:Envelope>";
            // sendXML tries the second server only when the first returns an empty string. If both
            // fail, the empty reply fails to parse and the method returns false.
            sendXmlReturn res = ASConnection.sendXML(xml, configParameter);
            NodeList nl;
            Document doc;
            try {
                // Only the parse is under the lock. DocumentBuilder.parse returns a new Document
                // each time, so reading it afterwards needs no lock.
                synchronized (documentBuilder) {
                    // getBytes uses the platform default charset, the same one sendXMLUrl used to
                    // turn the reply bytes into a string, so the text round-trips.
                    doc = documentBuilder.parse(new ByteArrayInputStream(res.getXml().getBytes()));
                }
                nl = doc.getElementsByTagName("return");
                // A reply without a return element leaves ret false. Only the first status element
                // found anywhere in the document is compared.
                if (nl.getLength()>0){
                    nl = doc.getElementsByTagName("status");
                    Element el = (Element)nl.item(0);
                    // The comparison is exact and case-sensitive: a status of "ok", or "OK" with
                    // surrounding whitespace, does not count.
                    if (el.getTextContent().equals("OK")){
                        ret=true;
                    }else{
                        ret=false;
                    }
                    
                }
            } catch (SAXException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            } catch (IOException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return ret;
    }

    public static String createSession (String url, ConfigParameter configParameter, String password){
        // Failure value; on success it is replaced by the session identifier text.
        String ret = "KO";
        
        if ((configParameter!=null)&&(configParameter.getUserNameAS()!=null)&&(!configParameter.getUserNameAS().equals(""))&&(!password.equals(""))){
            String xml;
            // The session calls send the identity as user@domain in one field. With user u1 and
            // domain d1, the element reads u1@d1.
            xml="<?xml version=\"1.0\" ?>"
                    + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<S:Body>"
                    + "<ns2:createSession xmlns:ns2=\"http://signservice.ralvanex.it/\">"
                    + "<identity>"
                    + "<otpPwd></otpPwd>"
                    + "<typeHSM>cosign</typeHSM>"
                    + "<user>" + escapeXml(configParameter.getUserNameAS()) + "@" + escapeXml(configParameter.getUserDomainAS()) + "</user>"
                    + "<userPWD>" + escapeXml(password) + "</userPWD>"
                    + "</identity>"
                    + "</ns2:createSession>"
                    + "</S:Body>"
                    + "</S:Envelope>";
            // Posts only to the given url, with no fallback to the other configured server.
            String res = ASConnection.sendXMLUrl(url, xml, configParameter);
            NodeList nl;
            Document doc;
            try {
                synchronized (documentBuilder) {
                    doc = documentBuilder.parse(new ByteArrayInputStream(res.getBytes()));
                }
                nl = doc.getElementsByTagName("return");
                if (nl.getLength()>0){
                    Element el = (Element)nl.item(0);
                    // Any return text other than KO is taken as the session id; for example,
                    // return text s-42 makes the method return s-42. getTextContent joins all
                    // descendant text.
                    if(!el.getTextContent().equals("KO")){
                        ret = el.getTextContent();
                    }
                }
            } catch (SAXException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            } catch (IOException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return ret;
    }

    public static String closeSession (String url, ConfigParameter configParameter, String password, String sessionId){
        // Only an exact OK in the first return element turns this into OK. Any other reply,
        // including an empty one, leaves KO.
        String ret = "KO";
        
        if ((configParameter!=null)&&(configParameter.getUserNameAS()!=null)&&(!configParameter.getUserNameAS().equals(""))&&(!password.equals(""))){
            // The sessionId from createSession is sent alongside the same credentials, so the
            // password must still be supplied and non-empty.
            String xml;
            xml="<?xml version=\"1.0\" ?>"
                    + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<S:Body>"
                    + "<ns2:closeSession xmlns:ns2=\"http://signservice.ralvanex.it/\">"
                    + "<identity>"
                    + "<otpPwd></otpPwd>"
                    + "<typeHSM>cosign</typeHSM>"
                    + "<user>" + escapeXml(configParameter.getUserNameAS()) + "@" + escapeXml(configParameter.getUserDomainAS()) + "</user>"
                    + "<userPWD>" + escapeXml(password) + "</userPWD>"
                    + "</identity>"
                    + "<session>" + escapeXml(sessionId) + "</session>"
                    + "</ns2:closeSession>"
                    + "</S:Body>"
                    + "</S:Envelope>";
            String res = ASConnection.sendXMLUrl(url, xml, configParameter);
            // The raw reply is written to standard output before parsing.
            System.out.println(res);
            NodeList nl;
            Document doc;
            try {
                synchronized (documentBuilder) {
                    doc = documentBuilder.parse(new ByteArrayInputStream(res.getBytes()));
                }
                nl = doc.getElementsByTagName("return");
                if (nl.getLength()>0){
                    Element el = (Element)nl.item(0);
                    if(el.getTextContent().equals("OK")){
                        ret = "OK";
                    }
                }
            } catch (SAXException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            } catch (IOException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return ret;
    }

    public static String retrivePin (String url, ConfigParameter configParameter, String password){
        // Here null, not KO, marks failure.
        String ret = null;
        
        if ((configParameter!=null)&&(configParameter.getUserNameAS()!=null)&&(!configParameter.getUserNameAS().equals(""))&&(!password.equals(""))){
            String xml;
            xml="<?xml version=\"1.0\" ?>"
                    + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<S:Body>"
                    + "<ns2:certlistop xmlns:ns2=\"http://signservice.ralvanex.it/\">"
                    + "<request>"
                    + "<identity>"
                    + "<otpPwd></otpPwd>"
                    + "<typeHSM>cosign</typeHSM>"
                    + "<typeOtpAuth>" + escapeXml(configParameter.getUserDomainAS()) + "</typeOtpAuth>"
                    + "<user>" + escapeXml(configParameter.getUserNameAS()) + "</user>"
                    + "<userPWD>" + escapeXml(password) + "</userPWD>"
                    + "</identity>"
                    + "</request>"
                    + "</ns2:certlistop>"
                    + "</S:Body>"
                    + "</S:Envelope>";
            String res = ASConnection.sendXMLUrl(url, xml, configParameter);
            NodeList nl;
            Document doc;
            try {
                synchronized (documentBuilder) {
                    doc = documentBuilder.parse(new ByteArrayInputStream(res.getBytes()));
                }
                nl = doc.getElementsByTagName("return");
                if (nl.getLength()>0){
                    // Same status test as checkPassword, applied to the reply from the given url.
                    nl = doc.getElementsByTagName("status");
                    Element el = (Element)nl.item(0);
                    // The key is read only when status is OK. A reply with status OK but no key
                    // element still returns null.
                    if (el.getTextContent().equals("OK")){
                        nl = doc.getElementsByTagName("key");
                        if (nl.getLength()>0){
                            ret = ((Element)nl.item(0)).getTextContent();
                        }
                    }
                }
            } catch (SAXException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            } catch (IOException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return ret;
    }
    
    
    public static String retriveTempPin (ConfigParameter configParameter, String otp){
        // KO on failure, otherwise the tmppwd text.
        String ret = "KO";
        
        // Here the otp argument takes the place of the password check: it must be non-null and
        // non-empty. The account password comes from the configuration.
        if ((configParameter!=null)&&(configParameter.getUserNameAS()!=null)&&(!configParameter.getUserNameAS().equals(""))&&(!otp.equals(""))){
            // Unlike the other requests, this one carries the one-time password in otpPwd and the
            // configured account password in userPWD.
            String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sig=\"http://signservice.ralvanex.it/\">" +
                            "   <soapenv:Header/>" +
                            "   <soapenv:Body>" +
                            "      <sig:temppwd>" +
                            "         <!--Optional:-->" +
                            "         <request>" +
                            "            <!--Optional:-->" +
                            "            <identity>" +
                            "               <!--Optional:-->" +
                            "               <otpPwd>" + escapeXml(otp) + "</otpPwd>" +
                            "               <!--Optional:-->" +
                            "               <typeHSM>cosign</typeHSM>" +
                            "               <!--Optional:-->" +
                            "               <typeOtpAuth>" + escapeXml(configParameter.getUserDomainAS()) + "</typeOtpAuth>" +
                            "               <!--Optional:-->" +
                            "               <user>" + escapeXml(configParameter.getUserNameAS()) + "</user>" +
                            "               <!--Optional:-->" +
                            "               <userPWD>" + escapeXml(configParameter.getPasswordAS()) + "</userPWD>" +
                            "            </identity>" +
                            "         </request>" +
                            "      </sig:temppwd>" +
                            "   </soapenv:Body>" +
                            "</soapenv:Envelope>";
            // Goes through sendXML, so the first server is chosen at random and the other is tried
            // if the first returns nothing.
            sendXmlReturn res = ASConnection.sendXML(xml, configParameter);
            NodeList nl;
            Document doc;
            try {
                synchronized (documentBuilder) {
                    doc = documentBuilder.parse(new ByteArrayInputStream(res.getXml().getBytes()));
                }
                nl = doc.getElementsByTagName("return");
                if (nl.getLength()>0){
                    nl = doc.getElementsByTagName("status");
                    Element el = (Element)nl.item(0);
                    if (el.getTextContent().equals("OK")){
                        // Takes the first tmppwd element anywhere in the reply. Without one, the
                        // method still returns KO even when status was OK.
                        nl = doc.getElementsByTagName("tmppwd");
                        if (nl.getLength()>0){
                            ret = ((Element)nl.item(0)).getTextContent();
                        }
                    }
                }
            } catch (SAXException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            } catch (IOException e) {
                Logger.getLogger(ASUtils.class.getName()).log(Level.SEVERE, null, e);
            }
                
        }
        return ret;
    }
}
