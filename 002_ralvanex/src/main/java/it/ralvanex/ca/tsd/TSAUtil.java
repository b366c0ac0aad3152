/*
 * Obtains and checks RFC 3161 timestamps with BouncyCastle. getMark hashes data with SHA-256,
 * sends a timestamp request through URLUtils.downloadUrl and parses the reply, and its file form
 * saves the encoded response. verifyMark reads a saved response or bare token, hashes the document
 * with the token's imprint algorithm, and fills a MarkVerify whose Signer holds the certificate
 * check and the imprint comparison. TSR_verify joins that mark with the CMS signature check of the
 * same document in a TSRVerify.
 */
package it.ralvanex.ca.tsd;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.utils.Hex;
import it.ralvanex.ca.utils.URLUtils;
import it.ralvanex.ca.x509.X509Utils;
import it.ralvanex.ca.x509.X509Verify;
import it.ralvanex.cms.CMSUtils;
import it.ralvanex.cms.SignatureVerify;
import it.ralvanex.cms.Signer;
import it.ralvanex.epc.EpcStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

public class TSAUtil {

    /**
     * Reads dati to its end but does not close it; the caller owns the stream.
     */
    public static TimeStampResponse getMark(InputStream dati, ConfigParameter param) {
        try {
            Digest digest = new SHA256Digest();

            byte[] impronta = new byte[digest.getDigestSize()];
            byte[] buff = new byte[1024];

            // calcolo impronta
            TimeStampRequestGenerator tsqGenerator = new TimeStampRequestGenerator();
            // A blank policy means no policy is set in the request; getTSAPolicy must return
            // non-null here.
            if (!param.getTSAPolicy().trim().equals("")) {
                tsqGenerator.setReqPolicy(param.getTSAPolicy().trim());
            }
            // Asks the TSA to include its certificate, which verifyMark later looks up by the
            // token's SID.
            tsqGenerator.setCertReq(true);
            int i = dati.read(buff);
            while (i != -1) {
                digest.update(buff, 0, i);
                i = dati.read(buff);
            }
            digest.doFinal(impronta, 0);
            Logger.getLogger(TSAUtil.class.getName()).log(Level.INFO, "Hash da marcare :" + Hex.getHex(impronta));
            TimeStampRequest request = tsqGenerator.generate(TSPAlgorithms.SHA256, impronta);

            // The DER-encoded request is sent together with param and the "TSA" label.
            byte[] respReply = URLUtils.downloadUrl(param.getTSAUrl(), request.getEncoded(), param, "TSA");

            // A reply of five bytes or fewer is treated as an error code and never parsed. "-1030"
            // gives TSAMarkException, and any other five-byte reply gives TSAUserException, e.g.
            // "12345". Shorter replies, and a five-byte reply that trims to "-2", give
            // TSAMarkException.
            if (respReply.length <= 5) {
                String errorCode = new String(respReply).trim();
                if (errorCode.equals("-1030")) {
                    throw new TSAMarkException("Marche terminate");
                }

                if (respReply.length == 5 && !errorCode.equals("-2")) {
                    throw new TSAUserException("Erroro utente bloccato");
                } else {
                    throw new TSAMarkException("Errore nel formato della richiesta tsa");
                }
            }

            return new TimeStampResponse(respReply);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Closes flussoin as soon as getMark has read it, then writes the whole encoded
     * TimeStampResponse, status included, to flussoout.
     */
    public static void getMark(String flussoin, String flussoout, ConfigParameter param) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {

            in = new FileInputStream(flussoin);
            Logger.getLogger(TSAUtil.class.getName()).log(Level.INFO, "File in :" + flussoin);
            Logger.getLogger(TSAUtil.class.getName()).log(Level.INFO, "File out :" + flussoout);

            TimeStampResponse resp;
            try {
                resp = getMark(in, param);
            } finally {
                in.close();
            }

            // salvo timestamp su file
            out = new FileOutputStream(flussoout);
            out.write(resp.getEncoded());
            out.close();

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * pathtsr may hold either a full TimeStampResponse or a bare CMS timestamp token; the document
     * is hashed here and compared in the token overload.
     */
    public static MarkVerify verifyMark(String pathtsr, String pathdocm, ConfigParameter param, EpcStore store, Date date) {
        FileInputStream in = null;
        FileInputStream docIn = null;
        TimeStampToken ts = null;

        try {
            in = new FileInputStream(pathtsr);
            try {
                docIn = new FileInputStream(pathdocm);

                try {
                    TimeStampResponse tsr = new TimeStampResponse(in);
                    ts = tsr.getTimeStampToken();
                } catch (TSPException tspe) {
                    // pathtsr is reopened because the failed parse has already consumed the first
                    // stream.
                    in.close();
                    in = new FileInputStream(pathtsr);
                    ts = new TimeStampToken(new CMSSignedData(in));
                }

                Digest digest = null;

                System.out.println(ts.getTimeStampInfo().getMessageImprintAlgOID());

                System.out.println(TSPAlgorithms.SHA256);

                // The token's own imprint algorithm chooses the digest: SHA-256 or SHA-1. Any
                // other algorithm fails with NoSuchAlgorithmException.
                String algimp = ts.getTimeStampInfo().getMessageImprintAlgOID().toString();
                if (ts.getTimeStampInfo().getMessageImprintAlgOID().equals(TSPAlgorithms.SHA256)) {
                    digest = new SHA256Digest();
                } else if (ts.getTimeStampInfo().getMessageImprintAlgOID().equals(TSPAlgorithms.SHA1)) {
                    digest = new SHA1Digest();
                } else {
                    throw new NoSuchAlgorithmException("Algoritmo non riconosciuto per l'impronta");
                }

                byte[] impronta = new byte[digest.getDigestSize()];
                byte[] buff = new byte[1024];

                int i = docIn.read(buff);
                while (i != -1) {
                    digest.update(buff, 0, i);
                    i = docIn.read(buff);
                }
                digest.doFinal(impronta, 0);

                return verifyMark(ts, impronta, param, store, date, algimp);
            } finally {
                in.close();
                // in is always open here, because it is opened before docIn; docIn is null only
                // when its own open failed.
                if (docIn != null) {
                    docIn.close();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Works in two stages. A missing signer certificate or a failing certificate check propagates
     * as an exception. A failure while validating the token or reading its signer only marks the
     * signature invalid. MarkVerify.isValid later requires both the TSA-scope certificate check
     * and that flag.
     */
    public static MarkVerify verifyMark(TimeStampToken ts, byte[] impronta, ConfigParameter param, EpcStore store, Date date, String algimp) {
        MarkVerify mark;
        X509Certificate signerCert;
        X509Verify certVerify;

        mark = new MarkVerify();
        mark.setToken(ts);
        mark.setImprintalgo(algimp);

        try {
            CertStore certs = ts.getCertificatesAndCRLs("Collection", "BC");
            // Uses the first certificate matching the token's SID. When none matches, it.next()
            // throws NoSuchElementException, which reaches the caller.
            Collection signerCerts = certs.getCertificates(ts.getSID());
            Iterator it = signerCerts.iterator();
            signerCert = (X509Certificate) it.next();
            certVerify = X509Utils.verifyX509(signerCert, date, store, param, false);
            Signer signer = new Signer();
            signer.setCert(certVerify);
            signer.setVerdate(date);
            try {
                // Checks the token signature against signerCert and throws on failure, so the
                // steps below are skipped and the signature stays invalid.
                ts.validate(signerCert, "BC");
                Iterator its = ts.toCMSSignedData().getSignerInfos().getSigners().iterator();
                SignerInformation s = (SignerInformation) its.next();
                signer.setDigestalgo(s.getDigestAlgOID());
                signer.setEncryptionalgo(s.getEncryptionAlgOID());
                signer.setInfo(s.toSignerInfo());

                Attribute att;
                Hashtable attmap = ts.getSignedAttributes().toHashtable();

                // Records only whether each of the three signed attributes is present, not its
                // value.
                for (Object keyatt : attmap.keySet()) {
                    att = (Attribute) attmap.get(keyatt);
                    if (att.getAttrType().equals(PKCSObjectIdentifiers.id_aa_signingCertificateV2)) // Signing Certificate V2
                    {
                        signer.setSsv2Att(true);
                    } else if (att.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)) // MessageDigest
                    {
                        signer.setMessageDigestAtt(true);
                    } else if (att.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_contentType)) // contentType
                    {
                        signer.setContenteTypeAtt(true);
                    }
                }

                // The mark is valid for the document only when the token's message imprint equals
                // the caller's hash byte for byte; a SHA-1 imprint never equals a SHA-256 hash.
                signer.setValidsignature(Arrays.equals(impronta, ts.getTimeStampInfo().getMessageImprintDigest()));
            } catch (Exception ex) {
                // una marca non valida lascia la firma non verificata
                signer.setValidsignature(false);
                Logger.getLogger(TSAUtil.class.getName()).log(Level.WARNING, "Verifica della marca non riuscita", ex);
            }
            mark.setSigner(signer);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

        return mark;
    }

    /**
     * A failure in verifyMark propagates. A failing CMS signature check is only logged and leaves
     * the signer list empty, so the result can carry a mark without document signers.
     */
    public static TSRVerify TSR_verify(String pathtsr, String pathdoc, ConfigParameter param, EpcStore store, Date date) {
        SignatureVerify docVerify = null;

        TSRVerify sv = new TSRVerify();
        MarkVerify mv = verifyMark(pathtsr, pathdoc, param, store, date);

        sv.getMark().add(mv);
        try {
            // Checks pathdoc as a CMS signature, with null as the second argument, and copies each
            // returned Signer into the result.
            docVerify = CMSUtils.verifySignature(pathdoc, null, store, date, param);
            for (Signer s : (List<Signer>) docVerify.getSigner()) {
                sv.getSigner().add(s);
            }
        } catch (Exception ex) {
            Logger.getLogger(TSAUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        return sv;
    }

    // rilancia qualsiasi eccezione senza dichiararla
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers write throw sneakyThrow(t), so the compiler sees every catch block end in a
        // throw.
        throw (T) thrown;
    }
}
