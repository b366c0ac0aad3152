/*
 * Hashes the data with SHA-256 as it arrives and signs the hash in engineSign, choosing the path
 * by the alias prefix of the key set in engineInitSign, which must run first. A P11_ key gets a
 * DigestInfo to sign on its token. For an AS_ key, the rest of the alias is the certID of one SOAP
 * signhash request, and the signature comes back Base64-encoded in the reply. Verification and
 * parameters are refused.
 */
package it.ralvanex.ca.provider;

import it.ralvanex.ca.provider.remotesign.ASConnection;
import it.ralvanex.ca.provider.remotesign.ASUtils;
import it.ralvanex.ca.utils.ConfigParameter;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * SHA256WithRSAEncryption (PKCS#1 v1.5) for ArubaKey: a P11_ key signs on its token, an AS_ key
 * at the remote-sign service that listed it. Signing only.
 */
public class ArubaSignature extends SignatureSpi
{
    // DigestInfo prefix of a SHA-256 hash
    private static final byte[] SHA256_DIGESTINFO = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48,
            0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

    /**
     * One digest per instance; engineInitSign and digest() both reset it, so the instance can sign
     * again.
     */
    private final MessageDigest digest;
    private ArubaKey key;

    public ArubaSignature() throws NoSuchAlgorithmException
    {
        // Throws when the runtime offers no SHA-256.
        digest = MessageDigest.getInstance("SHA-256");
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
    {
        if (!(privateKey instanceof ArubaKey))
        {
            throw new InvalidKeyException("ArubaKey expected");
        }
        key = (ArubaKey) privateKey;
        // Drops data left over from an earlier unfinished signature.
        digest.reset();
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
    {
        throw new InvalidKeyException("ACProvider signs only");
    }

    @Override
    protected void engineUpdate(byte b)
    {
        digest.update(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len)
    {
        digest.update(b, off, len);
    }

    @Override
    protected byte[] engineSign() throws SignatureException
    {
        byte[] hash = digest.digest();
        String alias = key.getAlias();
        if (alias.startsWith("P11_"))
        {
            // 19 prefix bytes and a 32-byte hash make the 51-byte DigestInfo that PKCS#1 v1.5
            // signs.
            byte[] digestInfo = new byte[SHA256_DIGESTINFO.length + hash.length];
            System.arraycopy(SHA256_DIGESTINFO, 0, digestInfo, 0, SHA256_DIGESTINFO.length);
            System.arraycopy(hash, 0, digestInfo, SHA256_DIGESTINFO.length, hash.length);
            byte[] signature;
            try
            {
                // Runtime exceptions from the token call are rethrown as SignatureException, the
                // only checked exception engineSign declares.
                signature = key.signArray(digestInfo);
            }
            catch (RuntimeException ex)
            {
                throw new SignatureException(ex);
            }
            if (signature == null)
            {
                throw new SignatureException("No private key on the token for " + alias);
            }
            return signature;
        }
        if (alias.startsWith("AS_"))
        {
            // For the alias AS_1234 the certID sent is 1234.
            return signRemote(alias.substring(3), hash);
        }
        throw new SignatureException("Unknown key: " + alias);
    }

    /**
     * One signhash call, with the identity of the ASUtils calls and the key's PIN as otpPwd; the
     * reply carries status OK and the signature in Base64.
     */
    private byte[] signRemote(String certId, byte[] hash) throws SignatureException
    {
        ConfigParameter conf = key.getConf();
        // Text values are escaped; the Base64 hash needs no escaping, as its alphabet has no XML
        // markup characters.
        String xml = "<?xml version=\"1.0\" ?>"
                + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<S:Body>"
                + "<ns2:signhash xmlns:ns2=\"http://signservice.ralvanex.it/\">"
                + "<request>"
                + "<identity>"
                + "<otpPwd>" + ASUtils.escapeXml(new String(key.getPin())) + "</otpPwd>"
                + "<typeHSM>cosign</typeHSM>"
                + "<typeOtpAuth>" + ASUtils.escapeXml(conf.getUserDomainAS()) + "</typeOtpAuth>"
                + "<user>" + ASUtils.escapeXml(conf.getUserNameAS()) + "</user>"
                + "<userPWD>" + ASUtils.escapeXml(conf.getPasswordAS()) + "</userPWD>"
                + "</identity>"
                + "<certID>" + ASUtils.escapeXml(certId) + "</certID>"
                + "<hash>" + new String(Base64.encode(hash)) + "</hash>"
                + "</request>"
                + "</ns2:signhash>"
                + "</S:Body>"
                + "</S:Envelope>";
        String res = ASConnection.sendXMLUrl(key.getServiceurl(), xml, conf);
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A reply with a DOCTYPE makes parsing fail, which ends as a SignatureException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(res.getBytes()));
            NodeList status = doc.getElementsByTagName("status");
            NodeList signature = doc.getElementsByTagName("signature");
            // Only the first status element counts, and it must equal OK exactly; the first
            // signature element is then decoded.
            if (status.getLength() > 0 && status.item(0).getTextContent().equals("OK") && signature.getLength() > 0)
            {
                return Base64.decode(signature.item(0).getTextContent());
            }
        }
        catch (Exception ex)
        {
            // Parser errors and Base64 decoding errors alike end here.
            throw new SignatureException("Remote signature failed", ex);
        }
        // Reached when status is missing or not OK, or when no signature came back.
        throw new SignatureException("Remote signature refused");
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException
    {
        throw new SignatureException("ACProvider signs only");
    }

    @Override
    protected void engineSetParameter(String param, Object value)
    {
        // No parameters are supported, so any name is rejected.
        throw new InvalidParameterException(param);
    }

    @Override
    protected Object engineGetParameter(String param)
    {
        throw new InvalidParameterException(param);
    }
}
