/*
 * Presents token and remote-service certificates as a read-only Java KeyStore. engineLoad creates
 * the X.509 factory and calls reload, which clears both maps and refills them. It reads each
 * certificate object and its id from every card CardUtils finds, and asks a SOAP service for a
 * certificate list when configured credentials exist. Each accepted RSA certificate goes into
 * certificates, with an ArubaKey under the same alias in keys, so both maps hold the same aliases.
 * Aliases take the form P11_<module>_<serial>_<slot>_<id> for cards and AS_<id> for the remote
 * service.
 */
package it.ralvanex.ca.provider;

import com.sun.jna.Memory;

import it.ralvanex.ca.pkcs11.CE;
import it.ralvanex.ca.pkcs11.CKA;
import it.ralvanex.ca.pkcs11.card.Card;
import it.ralvanex.ca.pkcs11.card.CardUtils;
import it.ralvanex.ca.provider.remotesign.ASConnection;
import it.ralvanex.ca.provider.remotesign.sendXmlReturn;
import it.ralvanex.ca.utils.ConfigParameter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ArubaKeyStore extends KeyStoreSpi
{
    // elenco Token/Smartcard connessi
    private List cards = null;
    // elenco certificati
    private Hashtable certificates = new Hashtable();
    //elenco chiavi
    private Hashtable keys = new Hashtable();

    /**
     * Set by both engineLoad methods; reload parses with it, so it must run after one of them.
     */
    private CertificateFactory certificateFactory;
    
    /**
     * Stays null unless engineLoad received a ConfigParameter. With null, cards are read and the
     * remote service is not called.
     */
    private ConfigParameter config = null;
    
    private DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    private DocumentBuilder documentBuilder = null;
    
    public ArubaKeyStore() {
        try {
            // With this feature set, parse fails on any document that contains a DOCTYPE
            // declaration.
            this.documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            this.documentBuilder = this.documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(ArubaKeyStore.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Ampersand is replaced first so the entities added afterwards are not escaped again. For
     * example, "<" becomes "&lt;", not "&amp;lt;".
     */
    private static String escapeXml(String value)
    {
        // A null value stays null, which string concatenation then writes as the text null.
        if(value == null)
        {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    /* reload keys and cards */
    public void reload()
    {
       // Both maps are emptied first, so entries from removed cards or from certificates no longer
       // returned disappear.
       this.certificates.clear();
       this.keys.clear();

       // Cards are read when no config is set or its P11on value is S.
       if (config==null || config.getP11on().equals("S"))
       {
        // This call also sets each module's pkcs11 object, which ArubaKey later uses to sign and
        // decrypt.
        cards = CardUtils.retriveCardList();

        Iterator cardIt = cards.iterator();

        while(cardIt.hasNext())
        {
            Card pkcs11CardData = (Card)cardIt.next();

            CE pkcs11 = pkcs11CardData.getModule().getPkcs11();

            if (pkcs11 != null) 
            {
                // CKF_RW_SESSION | CKF_SERIAL_SESSION
                int session = pkcs11.OpenSession(pkcs11CardData.getSlot(), 6, null, null);

                try {
                    CKA atts[] = new CKA[1];
                    // CKA_CLASS = CKO_CERTIFICATE
                    atts[0] = new CKA(0, Integer.valueOf(1));

                    pkcs11.FindObjectsInit(session, atts);
                    // At most 50 certificate objects per card are read.
                    int[] objs = pkcs11.FindObjects(session,50);
                    pkcs11.FindObjectsFinal(session);

                    for(int i=0;i<objs.length;i++){

                        try{
                            // CKA_VALUE
                            CKA att = new CKA(17);
                            // CKA_ID
                            CKA attKeyId = new CKA(258);

                            // first call reads the length, second one the value
                            pkcs11.GetAttributeValue(session,objs[i],new CKA[]{att});
                            // ulValueLen from the first call sizes the native buffer that the
                            // second call fills.
                            att.pValue = new Memory(att.ulValueLen);
                            pkcs11.GetAttributeValue(session,objs[i],new CKA[]{att});

                            pkcs11.GetAttributeValue(session, objs[i],new CKA[]{attKeyId});
                            attKeyId.pValue = new Memory(attKeyId.ulValueLen);
                            pkcs11.GetAttributeValue(session, objs[i],new CKA[]{attKeyId});

                            // The value holds the encoded certificate, parsed here as X.509.
                            InputStream in = new ByteArrayInputStream(att.getValue());

                            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(in);

                            // Only RSA certificates fit an ArubaKey; one with any other key type
                            // is skipped.
                            if (!(cert.getPublicKey() instanceof RSAPublicKey)) {
                                continue;
                            }

                            // Example: module OCS, serial 123, slot 2 and id 01 give
                            // P11_OCS_123_2_01, which ArubaKey.onToken splits back on underscores.
                            // A later certificate with the same label replaces the earlier one in
                            // both maps.
                            String labelVal = "P11_"+pkcs11CardData.getModule().getName()+"_"+pkcs11CardData.getSerial()+"_"+pkcs11CardData.getSlot()+"_"+attKeyId.getValueStr();
                            certificates.put(labelVal, cert);

                            // The key gets only the certificate's modulus; the private part stays
                            // on the token.
                            ArubaKey k = new ArubaKey(labelVal,((RSAPublicKey) cert.getPublicKey()).getModulus());

                            keys.put(labelVal, k);

                        } catch (CertificateException ex) {
                            // A certificate that fails to parse is logged and the next object is
                            // read.
                            Logger.getLogger(ArubaKeyStore.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } finally {
                    // Each card's session is closed even when reading it throws.
                    pkcs11.CloseSession(session);
                }
            }


        }
        
       } // end if for P11 
             
       // recupero certificati remoti
       // p12 non gestito, solo P11 e AS
       if(config!=null && config.getUserNameAS()!=null && !config.getUserNameAS().equals("") && !config.getPasswordAS().equals(""))
       {
        // Each config value is escaped, so characters such as & or < in a password keep the
        // envelope well-formed.
        String soapMsg = "<?xml version=\"1.0\" ?>"+
                         "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
                         "<S:Body>"+
                         "<ns2:certlistop xmlns:ns2=\"http://signservice.ralvanex.it/\">"+
                         "<request>"+
                         "<identity>"+
                         "<otpPwd></otpPwd>"+
                         "<typeHSM>cosign</typeHSM>"+
                         "<typeOtpAuth>"+escapeXml(config.getUserDomainAS())+"</typeOtpAuth>"+
                         "<user>"+escapeXml(config.getUserNameAS())+"</user>"+
                         "<userPWD>"+escapeXml(config.getPasswordAS())+"</userPWD>"+
                         "</identity>"+
                         "</request>"+
                         "</ns2:certlistop>"+
                         "</S:Body>"+
                         "</S:Envelope>";

        sendXmlReturn sxrc = new sendXmlReturn();

        // Without a fixed URL, ASConnection.sendXML supplies the whole result object. With one,
        // the reply is wrapped here and that URL is recorded.
        if(config.getASMUSTURL()==null)
        {
        sxrc = ASConnection.sendXML(soapMsg,config);
        }
        else
        {
            String url  = config.getASMUSTURL();
            sxrc.setXml(ASConnection.sendXMLUrl(url, soapMsg, config));
            sxrc.setUrl(url);
        }

        System.out.println(sxrc.getXml());

        try {
            // The reply becomes bytes in the platform default charset before parsing.
            Document doc = this.documentBuilder.parse(new ByteArrayInputStream(sxrc.getXml().getBytes()));

            NodeList returnNode = doc.getElementsByTagName("return");

            // certlist elements are read only when the reply contains a return element.
            if (returnNode.getLength()>0){

                NodeList certListNode = doc.getElementsByTagName("certlist");

                // Each certlist gives a Base64 certificate in content and an id that forms the
                // alias AS_<id>; certificates without an RSA key are skipped.
                for(int i=0;i<certListNode.getLength();i++)
                {
                    Element certListEl = (Element)certListNode.item(i);
                    Element content = (Element)certListEl.getElementsByTagName("content").item(0);
                    Element certID = (Element)certListEl.getElementsByTagName("id").item(0);

                    String certIDS = certID.getTextContent();

                    InputStream in = new ByteArrayInputStream(Base64.decode(content.getTextContent()));

                    X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(in);

                    if (!(cert.getPublicKey() instanceof RSAPublicKey)) {
                        continue;
                    }

                    String labelVal = "AS_"+certIDS;
                    certificates.put(labelVal, cert);

                    ArubaKey k = new ArubaKey(labelVal,((RSAPublicKey) cert.getPublicKey()).getModulus());

                    // The key records the URL the list came from.
                    k.setServiceurl(sxrc.getUrl());

                    keys.put(labelVal, k);

                }

            }
          } catch (CertificateException ex) {
            // Any parse or read failure ends the remote part; entries added before it stay in both
            // maps.
            Logger.getLogger(ArubaKeyStore.class.getName()).log(Level.SEVERE, null, ex);
          } catch (SAXException ex) {
            Logger.getLogger(ArubaKeyStore.class.getName()).log(Level.SEVERE, null, ex);
          } catch (IOException ex) {
            Logger.getLogger(ArubaKeyStore.class.getName()).log(Level.SEVERE, null, ex);
          }
       } // end if to verify user and password
       
    } // end reload function
    
    @Override
    public Key engineGetKey(String alias, char[] password) {
        
         Key key;
        
         // The cached key object is shared, so the PIN from the most recent call is the one used.
         // An unknown alias gives null.
         key = (Key)this.keys.get(alias);
         
         // The key also receives the store's config, which is null if none was given.
         if (key != null) {
             ((ArubaKey)key).setPin(password);
             ((ArubaKey)key).setConf(config);
         }
                
        return key;
        
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        
        // The chain holds only the one certificate. An unknown alias gives an array whose single
        // element is null, not a null array.
        Certificate[] chain = new Certificate[1];
        
        chain[0] = (Certificate) this.certificates.get(alias);
       
        return chain;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return (Certificate) this.certificates.get(alias);
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        // The store is read-only. This method and the entry setters and delete below throw
        // UnsupportedOperationException, and content changes only through reload.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) 
    {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) 
    {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Enumeration engineAliases() {
       // Aliases come from certificates, which holds the same keys as keys.
       return this.certificates.keys();
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        
        boolean contained = false;
        
        if(this.certificates.get(alias)!=null){
            contained = true;
        }
        
        return contained;
    }

    @Override
    public int engineSize() {
        return this.certificates.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        // Because every alias has both a certificate and a key, engineIsKeyEntry and
        // engineIsCertificateEntry both answer true for any known alias and false otherwise.
        boolean iskey = false;
        
        if (this.certificates.get(alias)!=null) {
          iskey = true;
      }
        
        return iskey;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        boolean iscert = false;
        
        if (this.certificates.get(alias)!=null) 
        {
            iscert = true;
        }
        
        return iscert;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        
        String entryAlias;
        Certificate certificate;
        Set set;
        Iterator ite;
  
        // Scans every alias with equals and returns the first match in Hashtable iteration order,
        // which is unspecified. It returns null when nothing matches.
        set = this.certificates.keySet();
        ite = set.iterator();
  
        while (ite.hasNext()){
  
            entryAlias = (String) ite.next();

            certificate = (Certificate) this.certificates.get(entryAlias);  

            if (certificate.equals(cert)) {
              return entryAlias;
            }
  
        }
  
        return null;
    }

    /**
     * Nothing is written, and the stream and password are ignored.
     */
    @Override
    public void engineStore(OutputStream stream, char[] password) {
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws CertificateException {
        // The stream and password are ignored, and config keeps any earlier value; the factory is
        // set before reload parses.
        this.certificateFactory = CertificateFactory.getInstance("X.509");
        this.reload();
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter loadStoreParameter) throws CertificateException
    {
        this.certificateFactory = CertificateFactory.getInstance("X.509");
        
        // Any other parameter type, or null, leaves config unchanged.
        if(loadStoreParameter instanceof ConfigParameter)
        {
            this.config =  (ConfigParameter) loadStoreParameter;
        }

        this.reload();
    }
    
}
