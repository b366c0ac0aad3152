/*
 * Creates, extends and checks CMS signed files in the CAdES style, using SHA-256 with RSA, and
 * creates and opens CMS enveloped files. New signatures and envelopes are built with the Bouncy
 * Castle stream generators. Countersignatures, extra signers and timestamps are added in a
 * different way: BASE64Utils.openfile parses the existing file into a BerObjectPointer tree,
 * helper methods find the SignerInfos SET, the [0] certificates node or a SignerInfo's [1]
 * unsigned attributes, new nodes are appended there, and BerUtils.saveObjectPointer writes the
 * tree out. Verification numbers signers depth-first in file order. findSignerPointer walks the
 * file in that same order, so a Signer returned by verifySignature can be passed back to
 * countersign or timestamp that exact signer. Every writer first fills "<destination>.parted" and
 * then renames it over the destination.
 */
package it.ralvanex.cms;

import it.ralvanex.ca.base64.BASE64Utils;
import it.ralvanex.ca.base64.SecureOpen;
import it.ralvanex.ca.ber.BerObjectPointer;
import it.ralvanex.ca.ber.BerUtils;
import it.ralvanex.ca.error.FileFormatException;
import it.ralvanex.ca.provider.ArubaKey;
import it.ralvanex.ca.tsd.MarkVerify;
import it.ralvanex.ca.tsd.TSAUtil;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.x509.X509Utils;
import it.ralvanex.ca.x509.X509Verify;
import it.ralvanex.epc.EpcStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTags;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Only static helpers and no fields. Calls share state only through the files they read and write
 * and through the BerObjectPointer trees handed from one helper to the next.
 */
public class CMSUtils
{

    /**
     * Crea un file firmato CAdES (SHA256 con RSA) a partire dal file sorgente.
     * Il contenuto viene incluso se la firma non e' detached.
     */
    @SneakyThrows
    public static void createCadesSignature(String sourcefilepath,String destFilePath, X509Certificate signCertRobox,
            PrivateKey privkey, String signProv, boolean detached)
    {
        // Output goes to "<dest>.parted" and is renamed to dest only after the generator has
        // finished. A run that fails part way therefore never leaves a truncated file under the
        // final name.
        try
        {
            FileInputStream finput = new FileInputStream(sourcefilepath);
            FileOutputStream fautput = new FileOutputStream(destFilePath + ".parted");
            try
            {
            // Content is copied in 64000-byte chunks, so the size of the source file is not
            // bounded by memory.
            byte[] buffer = new byte[64000];
            int r;
            CMSSignedDataStreamGenerator generator = new CMSSignedDataStreamGenerator();
            // Builds the ESS signingCertificateV2 value. It binds a SHA-256 hash of the signer
            // certificate, with its issuer and serial, into the signed attributes so the
            // certificate cannot be swapped.
            SigningCertificateV2 sigcertv2 = buildSigningCertificateV2(signCertRobox);

            // The Hashtable is keyed by attribute type OID. A second attribute with the same OID
            // would replace the first instead of being added beside it.
            Hashtable signedAttrvett = new Hashtable();

            Attribute ssv2Cert = new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(sigcertv2));
            signedAttrvett.put(ssv2Cert.getAttrType(), ssv2Cert);
            AttributeTable signedAttrv2 = new AttributeTable(signedAttrvett);
            // The signer uses the sha256WithRSAEncryption OID, a SHA-256 digest, the supplied
            // signed attributes and no unsigned attributes (null). The private key is used through
            // the named provider signProv.
            generator.addSigner(privkey, signCertRobox, PKCSObjectIdentifiers.sha256WithRSAEncryption.getId(), CMSSignedDataStreamGenerator.DIGEST_SHA256, signedAttrv2, null, signProv);
            List certlist = new ArrayList();
            certlist.add(signCertRobox);
            // Only the signer certificate is embedded. verifySignature matches signers only
            // against certificates found inside the file, so leaving this out would make a file
            // produced here fail verification.
            generator.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certlist), "BC"));

            // The first chunk is read before the generator is opened. The loop below tests r, so
            // an empty source writes no content bytes and still yields a complete signature.
            r = finput.read(buffer);

            // The second argument tells the generator whether to encapsulate. With detached true
            // the content is hashed and signed but not stored, and extractEncapsulatedContent
            // later finds no eContent and returns null.
            OutputStream output = generator.open(fautput, !detached);
            while (r != -1)
            {
              output.write(buffer, 0, r);
              r = finput.read(buffer);
            }
            // Closing the generator's stream computes the signature and writes the SignerInfos. It
            // must happen before fautput is closed, or the signature structure would never reach
            // the file.
            output.close();
            fautput.close();
            finput.close();

            // An existing destination is deleted first because File.renameTo does not reliably
            // replace an existing target.
            File saveFile = new File(destFilePath);
            File sourceFile = new File(destFilePath + ".parted");
            if (saveFile.exists() == true)
            {
                saveFile.delete();
            }
            sourceFile.renameTo(saveFile);
            }
            catch(Exception ex )
            {
                // On failure the streams are closed, the partial file is removed, and the
                // exception is logged and thrown again (SneakyThrows lets checked exceptions pass
                // undeclared).
                fautput.close();
                finput.close();
                File temp = new File(destFilePath + ".parted");
                if (temp.exists())
                {
                    temp.delete();
                }
                Logger.getLogger(CMSUtils.class.getName()).log(Level.SEVERE, null, ex);
                throw ex;
            }
            finally
            {
                // The finally runs after success too. By then the rename has moved ".parted" away,
                // so exists() is false and the finished file is left alone.
                fautput.close();
                File temp = new File(destFilePath + ".parted");
                if (temp.exists())
                {
                    temp.delete();
                }
            }
        }
        catch (FileNotFoundException ex)
        {
            // A missing source, or a destination that cannot be created, surfaces here from the
            // stream constructors and is passed on unchanged.
            throw ex;
        }
    }

    /**
     * Estrae l'impronta del contenuto di un documento firmato.
     * Se richiesto salva il contenuto in un file
     */
    @SneakyThrows
    private static byte[] extractEncapsulatedContent(RandomAccessFile robj, BerObjectPointer berObjectPointer, String filenameAttach, boolean OnlySignedData, String digestAlg)
    {

        // The digest comes from BerUtils.OctectString_DigestAndSave, which reads the eContent
        // octets through robj. When filenameAttach is not null it also saves them: verifySignature
        // passes a path, addCadesSignature passes null. The result is null whenever the expected
        // node path is absent, for example when the content is detached.
        byte[] sourcedigest = null;

        boolean isSignedData = false;
        // isSignedData can only become true inside this branch. If OnlySignedData is false, the
        // method always throws FileFormatException, so callers must pass true.
        if (OnlySignedData == true)
        {
            // Checks the outer ContentInfo: a SEQUENCE whose first child is the signedData
            // content-type OID. Anything else, including an enveloped file, is rejected before the
            // content is touched.
            if( berObjectPointer != null && berObjectPointer.getTagNo() == DERTags.SEQUENCE)
            {
                BerObjectPointer tmpobj =  berObjectPointer.getChilds().get(0);
                if(tmpobj.getTagNo() == DERTags.OBJECT_IDENTIFIER)
                {
                    if (tmpobj.getObj() instanceof org.bouncycastle.asn1.DERObjectIdentifier)
                    {
                        DERObjectIdentifier oid = (DERObjectIdentifier) tmpobj.getObj();
                        isSignedData = oid.getId().equals(PKCSObjectIdentifiers.signedData.getId());
                    }
                }
            }
        }

        if (isSignedData == false)
        {
            throw new FileFormatException("Il formato del file non è valido");
        }

        // Path walked: ContentInfo child 1 is the [0] wrapper, its child 0 is the SignedData
        // SEQUENCE, and that SEQUENCE's child 2 is encapContentInfo. Child 0 of SignedData is
        // version and child 1 is digestAlgorithms.
        if( berObjectPointer != null && berObjectPointer.getChilds().size()>1 && berObjectPointer.getChilds().get(1).isCont() )
        {
            BerObjectPointer Content = berObjectPointer.getChilds().get(1);
            if(Content.getChilds().size()>0 && Content.getChilds().get(0).getChilds().size() >2 && (Content.getChilds().get(0).getChilds().get(2).getTagNo() == DERTags.SEQUENCE))
            {
                BerObjectPointer xsigcon = Content.getChilds().get(0).getChilds().get(2);
                // encapContentInfo child 0 is the eContentType OID and child 1 is the optional [0]
                // eContent. The first child of [0] is the OCTET STRING that holds the data.
                if(xsigcon.getChilds().size()>1 && xsigcon.getChilds().get(1).getChilds().size()>0)
                {
                    BerObjectPointer berchild = xsigcon.getChilds().get(1).getChilds().get(0);
                    if(berchild.getTagNo() == DERTags.OCTET_STRING)
                    {
                        sourcedigest = BerUtils.OctectString_DigestAndSave(robj, berchild, digestAlg, null, filenameAttach);
                    }
                 }
            }
        }

        // Returns null instead of throwing when the shape does not match. Callers must cope with a
        // null digest.
        return sourcedigest;

    }

    /**
     * Parses the whole file with BerUtils.parseBer. It returns the SHA-256 digest of the
     * encapsulated content and writes that content to destFilePath.
     */
    @SneakyThrows
    public static byte[] extractDataFromCades(String sourcefilepath, String destFilePath, boolean OnlySignedData, boolean FirmaDetached) throws FileNotFoundException
    {
        {
            // The BER tree keeps referring back to robj for node contents, so the file must stay
            // open until extraction ends. The finally closes it only after the return value has
            // been computed.
            RandomAccessFile robj = new RandomAccessFile(sourcefilepath,"r");
            try
            {
                BerObjectPointer berObjectPointer = BerUtils.parseBer(robj);
                return extractEncapsulatedContent(robj, berObjectPointer, destFilePath, OnlySignedData, CMSSignedDataStreamGenerator.DIGEST_SHA256);
            }
            finally
            {
                robj.close();
            }
        }
    }

    /**
     * Scans the signer's unsigned attributes for counterSignature entries. For each one it builds
     * a Signer with the next id, checks it, recurses into it, and then attaches it to the parent's
     * countersigner list. It returns the last id used so the caller can continue the numbering.
     * Example: signer 0 has countersignatures A and C, and A has its own countersignature B. The
     * ids are then A=1, B=2, C=3, and the method returns 3.
     */
    private static int verifyCountersigners(Signer signer, EpcStore mainEpcData, Date verdate, List certverify, int iCounter, ConfigParameter configParam)
    {
        // The parent's signature value. A countersignature's messageDigest attribute must equal
        // the hash of exactly these bytes, not the hash of the document content.
        byte[] encryptdigest = signer.getInfo().getEncryptedDigest().getOctets(); //Digest Criptato

        Signer tmpSigner = null;
        if (signer.getInfo().getUnauthenticatedAttributes() != null)
        {
            for (int i = 0; i < signer.getInfo().getUnauthenticatedAttributes().size(); i++)
            {
                DEREncodable sta = signer.getInfo().getUnauthenticatedAttributes().getObjectAt(i);
                DERObject dero = sta.getDERObject();
                // Each attribute is expected to be SEQUENCE { attrType OID, SET of values }. An
                // entry that is not a sequence is only reported on the console.
                if (dero instanceof ASN1Sequence)
                {
                    DERSequence seqvalue = (DERSequence) dero;
                    DERObjectIdentifier oid = (DERObjectIdentifier) seqvalue.getObjectAt(0).getDERObject();

                    if (oid.getId().equals(CMSAttributes.counterSignature.getId()))
                    {
                        // Pre-increment: the first countersignature under a signer with id n gets
                        // n+1. findSignerIndex uses the same step, so both walks assign the same
                        // ids.
                        iCounter++;
                        // Only the first value of the attribute's SET is read. Further SignerInfos
                        // packed into the same counterSignature attribute are not numbered or
                        // checked.
                        DERSet value = (DERSet) seqvalue.getObjectAt(1).getDERObject();
                        SignerInfo signCounterinfo = new SignerInfo((DERSequence) value.getObjectAt(0).getDERObject());
                        tmpSigner = new Signer();
                        tmpSigner.setInfo(signCounterinfo);
                        tmpSigner.setCountersig(true);
                        tmpSigner.setSigner_id(iCounter);
                        // If no embedded certificate matches the issuer and serial, the Signer
                        // keeps no certificate. initVerify then fails inside the try below, and
                        // the countersignature ends up marked invalid.
                        tmpSigner = matchSignerCertificate(tmpSigner, certverify);
                        tmpSigner.setVerdate(verdate);
                        tmpSigner.setDigestalgo(signCounterinfo.getDigestAlgorithm().getObjectId().toString());
                        tmpSigner.setEncryptionalgo(signCounterinfo.getDigestEncryptionAlgorithm().getObjectId().toString());

                        boolean validsign = true;
                        boolean messageDigestPresente = false;

                        try
                        {
                            // The Signature algorithm name is built from the OIDs. RSA with a
                            // SHA-256 digest becomes "SHA256WithRSAEncryption". RSA with any other
                            // digest becomes "<digest OID>with<RSA OID>". The else belongs to the
                            // inner if, so a non-RSA encryption OID is passed to
                            // Signature.getInstance unchanged.
                            String sigalg = signCounterinfo.getDigestEncryptionAlgorithm().getObjectId().getId();
                            if (sigalg.equals(CMSSignedDataStreamGenerator.ENCRYPTION_RSA))
                                if (signCounterinfo.getDigestAlgorithm().getObjectId().getId().equals(TSPAlgorithms.SHA256))
                                {
                                    sigalg = "SHA256WithRSAEncryption";
                                }
                                else
                                {
                                    sigalg = signCounterinfo.getDigestAlgorithm().getObjectId().getId() + "with" + sigalg;
                                }

                            Signature sig = Signature.getInstance(sigalg, "BC");
                            sig.initVerify(tmpSigner.getCert().getCert().getPublicKey());

                            // The signature covers the signed attributes encoded as a SET, not
                            // with the implicit [0] tag they carry inside the SignerInfo. Encoding
                            // the ASN1Set gives that form. A countersignature without signed
                            // attributes fails here and is marked invalid.
                            sig.update(signCounterinfo.getAuthenticatedAttributes().getEncoded());

                            // A failed check only clears the flag. The attribute scan still runs,
                            // so the presence flags and any timestamps are recorded for the
                            // report.
                            if (sig.verify(signCounterinfo.getEncryptedDigest().getOctets()) == false)
                            {
                                validsign = false;
                            }
                            for (int j = 0; j < signCounterinfo.getAuthenticatedAttributes().size(); j++)
                            {
                                DEREncodable sta2 = signCounterinfo.getAuthenticatedAttributes().getObjectAt(j);
                                DERObject dero2 = sta2.getDERObject();
                                if (dero2 instanceof ASN1Sequence)
                                {
                                    DERSequence seqvalue2 = (DERSequence) dero2;
                                    DERObjectIdentifier oid2 = (DERObjectIdentifier) seqvalue2.getObjectAt(0).getDERObject();
                                    DERObject obj2 = seqvalue2.getObjectAt(1).getDERObject();

                                    // Sets flags only; the hash inside signingCertificateV2 is not
                                    // compared with the matched certificate here.
                                    if (oid2.getId().equals(PKCSObjectIdentifiers.id_aa_signingCertificateV2.getId()))
                                    {
                                        System.out.println("CADES");
                                        tmpSigner.setSsv2Att(true);
                                    }

                                    if (oid2.getId().equals(CMSAttributes.messageDigest.getId()))
                                    {
                                        System.out.println("MESSAGE DIGEST");
                                        tmpSigner.setMessageDigestAtt(true);
                                        messageDigestPresente = true;
                                        Digest digest = null;

                                        // The hash used is the one the countersigner declares.
                                        // Only SHA-256 and SHA-1 are supported; any other
                                        // algorithm throws, is caught below, and leaves the
                                        // countersignature invalid.
                                        if (tmpSigner.getInfo().getDigestAlgorithm().getObjectId().getId().equals(TSPAlgorithms.SHA256))
                                        {
                                            digest = new SHA256Digest();
                                        }
                                        else if (tmpSigner.getInfo().getDigestAlgorithm().getObjectId().getId().equals(TSPAlgorithms.SHA1))
                                        {
                                            digest = new SHA1Digest();
                                        }
                                        else
                                        {
                                            throw new NoSuchAlgorithmException("Algoritmo non riconosciuto per l'impronta");
                                        }

                                        byte[] computedDigest = new byte[digest.getDigestSize()];

                                        // The parent's signature value is hashed. The result is
                                        // compared with the messageDigest attribute value.
                                        digest.update(encryptdigest, 0, encryptdigest.length);
                                        digest.doFinal(computedDigest, 0);

                                        // The comparison runs only when the first attribute value
                                        // is an OCTET STRING. Any other value leaves validsign as
                                        // it was.
                                        if (((DERSet) obj2).getObjectAt(0) instanceof org.bouncycastle.asn1.DEROctetString)
                                        {
                                            DEROctetString messagedigester = (DEROctetString) ((DERSet) obj2).getObjectAt(0);
                                            if (Arrays.equals(computedDigest, messagedigester.getOctets()) == false)
                                            {
                                                validsign = false;
                                            }
                                        }
                                    }

                                }

                            }
                            // Unsigned attributes of the countersignature may hold signature
                            // timestamps. Their imprint must match the hash of this
                            // countersignature's own signature value.
                            if (signCounterinfo.getUnauthenticatedAttributes() != null)
                            {
                                for (int j = 0; j < signCounterinfo.getUnauthenticatedAttributes().size(); j++)
                                {
                                    DEREncodable sta2 = signCounterinfo.getUnauthenticatedAttributes().getObjectAt(j);
                                    DERObject dero2 = sta2.getDERObject();
                                    if (dero2 instanceof ASN1Sequence)
                                    {
                                        DERSequence seqvalue2 = (DERSequence) dero2;
                                        DERObjectIdentifier oid2 = (DERObjectIdentifier) seqvalue2.getObjectAt(0).getDERObject();
                                        if (oid2.getId().equals(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken.getId()))
                                        {
                                            System.out.println("Mark Attribute");

                                            // The token is the first value of the attribute SET.
                                            // It is itself a CMS SignedData, so it is parsed as
                                            // CMSSignedData and then wrapped as a TimeStampToken.
                                            DERSet markSet = (DERSet) seqvalue2.getObjectAt(1).getDERObject();
                                            if (markSet.getObjectAt(0) instanceof org.bouncycastle.asn1.DERSequence)
                                            {
                                                DERSequence markSeq = (DERSequence) markSet.getObjectAt(0);
                                                CMSSignedData cm = new CMSSignedData(markSeq.getEncoded());
                                                TimeStampToken mark = new TimeStampToken(cm);

                                                String alg = mark.getTimeStampInfo().getMessageImprintAlgOID().toString();
                                                Digest markDigest = null;

                                                // The hash is computed with the algorithm named in
                                                // the token's message imprint, not with the
                                                // countersigner's digest algorithm. A SHA-1 imprint
                                                // is therefore checked with SHA-1 even under a
                                                // SHA-256 signature.
                                                if (mark.getTimeStampInfo().getMessageImprintAlgOID().equals(TSPAlgorithms.SHA256))
                                                {
                                                    markDigest = new SHA256Digest();
                                                }
                                                else if (mark.getTimeStampInfo().getMessageImprintAlgOID().equals(TSPAlgorithms.SHA1))
                                                {
                                                    markDigest = new SHA1Digest();
                                                }
                                                else
                                                {
                                                    throw new NoSuchAlgorithmException("Algoritmo non riconosciuto per l'impronta");
                                                }
                                                byte[] digestmark = new byte[markDigest.getDigestSize()];
                                                markDigest.update(signCounterinfo.getEncryptedDigest().getOctets(), 0,
                                                        signCounterinfo.getEncryptedDigest().getOctets().length);
                                                markDigest.doFinal(digestmark, 0);
                                                // TSAUtil.verifyMark receives the recomputed
                                                // imprint, the trust store, the verification date
                                                // and the algorithm OID string. Its MarkVerify
                                                // result is appended whatever the outcome, so the
                                                // Signer lists every timestamp found.
                                                MarkVerify markInfo = TSAUtil.verifyMark(mark, digestmark, configParam, mainEpcData, verdate,alg);
                                                tmpSigner.getMark().add(markInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any failure (unknown algorithm, missing certificate, malformed
                            // attribute) is logged and turns the countersignature invalid rather
                            // than aborting the whole verification.
                            Logger.getLogger(CMSUtils.class.getName()).log(Level.SEVERE, null, ex);
                            validsign = false;
                        }

                        // A countersignature must carry messageDigest. Without it the signature
                        // over the attributes alone proves nothing about the parent, so it is
                        // rejected even if the cryptographic check passed.
                        if (messageDigestPresente == false)
                        {
                            validsign = false;
                        }
                        tmpSigner.setValidsignature(validsign);

                        // Recursion happens before the next sibling attribute is examined, so
                        // nested countersignatures take the ids right after their parent. The
                        // counter returned carries those ids forward.
                        iCounter = verifyCountersigners(tmpSigner, mainEpcData, verdate, certverify, iCounter,configParam);
                        // The countersigner is attached only after its own countersigners have
                        // been filled in, giving a tree of Signer objects that mirrors the file.
                        signer.getCountersigner().add(tmpSigner);
                    }
                }
                else
                {
                    System.out.println("Attributo iniziante con altro");
                }

            }
        }

        // Equals the incoming iCounter when the signer has no counterSignature attributes.
        return iCounter;
    }

    /**
     * Finds the SignedData [0] certificates node so new certificates can be appended to it.
     * Returns null when the expected path or a [0] child is absent.
     */
    private static BerObjectPointer findCertificatesPointer(BerObjectPointer berObjectPointer)
    {
        BerObjectPointer certdatabp = null;
        if (berObjectPointer.getChilds().size() > 1 && berObjectPointer.getChilds().get(1).isCont())
        {
            BerObjectPointer Content = berObjectPointer.getChilds().get(1);
            if (Content.getChilds().size() > 0 && Content.getChilds().get(0).getChilds().size() > 2 && (Content.getChilds().get(0).getChilds().get(2).getTagNo() == DERTags.SEQUENCE))
            {
                BerObjectPointer certdata = Content.getChilds().get(0).getChilds().get(2);
                boolean trovato = false;
                // The scan starts at SignedData child 2 because children 0 and 1 are version and
                // digestAlgorithms. The first context-tagged child with index 0 is the
                // certificates set; trovato keeps the last scanned child from being returned when
                // none matched.
                for (int i = 2; i < Content.getChilds().get(0).getChilds().size(); i++)
                {
                    certdata = Content.getChilds().get(0).getChilds().get(i);

                    if (certdata.isCont() && certdata.getContindex() == 0)
                    {
                        trovato = true;
                        break;
                    }
                }
                if (trovato)
                {
                    certdatabp = certdata;
                }
            }
        }
        return certdatabp;
    }

    /**
     * Repeats the certificates search of findCertificatesPointer. It then decodes each child of
     * the set and returns an X509Verify per certificate, in file order, each checked by
     * X509Utils.verifyX509 at verdate against mainEpcData.
     */
    @SneakyThrows
    private static List parseCertificates(RandomAccessFile robj, BerObjectPointer berObjectPointer, EpcStore mainEpcData, Date verdate, ConfigParameter configParam)
    {

        List certificatiFirma = new ArrayList();
        boolean trovato = false;
        BerObjectPointer certdatabp = null;
        if (berObjectPointer.getChilds().size() > 1 && berObjectPointer.getChilds().get(1).isCont())
        {
            BerObjectPointer Content = berObjectPointer.getChilds().get(1);
            if (Content.getChilds().size() > 0 && Content.getChilds().get(0).getChilds().size() > 2 && (Content.getChilds().get(0).getChilds().get(2).getTagNo() == DERTags.SEQUENCE))
            {
                BerObjectPointer certdata = Content.getChilds().get(0).getChilds().get(2);

                for (int i = 2; i < Content.getChilds().get(0).getChilds().size(); i++)
                {
                    certdata = Content.getChilds().get(0).getChilds().get(i);

                    if (certdata.isCont() && certdata.getContindex() == 0)
                    {
                        trovato = true;
                        break;
                    }
                }
                if (trovato)
                {
                    certdatabp = certdata;
                }
            }
        }
        if (trovato == true && certdatabp != null) //TROVA I CERTIFICATI
        {
            ASN1StreamParser p = null;
            DEREncodable o;

            for (BerObjectPointer bop : certdatabp.getChilds())
            {
                // BerUtils.ExtractBin reads the encoded bytes of this node from robj. Only that
                // one certificate is parsed, not the whole file.
                p = new ASN1StreamParser(BerUtils.ExtractBin(robj, bop));
                o = p.readObject();
                DERObject obj = o.getDERObject();
                // Only plain SEQUENCE children are read as certificates. Other tagged certificate
                // choices in the set are skipped.
                if (obj instanceof org.bouncycastle.asn1.DERSequence)
                {

                    // The object is re-encoded in DER before it is handed to the
                    // CertificateFactory. The X509Certificate built from it is what signature
                    // checks later use.
                    X509Certificate cert = (X509Certificate) EpcStore.getCf().generateCertificate(new ByteArrayInputStream(obj.getDEREncoded()));
                    X509Verify x509cert = X509Utils.verifyX509(cert, verdate, mainEpcData, configParam,false);
                    certificatiFirma.add(x509cert);
                    System.out.println("CN:" + cert.getSubjectDN());
                }
            }
        }

        return certificatiFirma;

    }

    /**
     * Links a SignerInfo to its certificate by comparing the SignerInfo's issuerAndSerialNumber
     * with each candidate's serial number and issuer name. The first certificate that matches both
     * wins. If none matches, the Signer is returned with no certificate set.
     */
    private static Signer matchSignerCertificate(Signer signerinfo, List certificatiFirma)
    {
        for (X509Verify x509cert : ((List<X509Verify>) certificatiFirma))
        {
            DEREncodable sid = signerinfo.getInfo().getSID().getId(); //issuerserialnumber

            // Only the issuerAndSerialNumber form of the signer identifier is handled. The sid is
            // read as a SEQUENCE.
            IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber((ASN1Sequence) sid.getDERObject());

            BigInteger serial = issuerAndSerial.getSerialNumber().getValue();

            BigInteger certSerial = x509cert.getCert().getSerialNumber();
            X509Name issuercert;
            try
            {
                issuercert = PrincipalUtil.getIssuerX509Principal(x509cert.getCert());
            }
            catch (CertificateEncodingException e)
            {
                // A certificate whose issuer name cannot be encoded cannot be compared, so it is
                // skipped and the search goes on.
                continue;
            }

            // Both values must match. Two certificates from different issuers may share a serial
            // number, so the serial alone is not enough.
            if (serial.equals(certSerial) && issuerAndSerial.getName().equals(issuercert))
            {
                signerinfo.setCert(x509cert);
                break;
            }
        }
        return signerinfo;
    }

    /**
     * Finds the SignerInfos SET in the SignedData and checks every SignerInfo in it, with its
     * countersignatures. It returns one top-level Signer per entry, numbered as
     * verifyCountersigners describes.
     */
    @SneakyThrows
    private static List verifySigners(RandomAccessFile robj, BerObjectPointer berObjectPointer, EpcStore mainEpcData, Date verdate, List certificatiFirma, byte[] contentDigest, RandomAccessFile contentFile, ConfigParameter configParam)

    {

        List Signerlist = new ArrayList();
        Signer tmpSigner;

        // Content digests keyed by digest OID. The SHA-256 entry comes from the extraction step. A
        // SHA-1 entry is computed from contentFile the first time a signer needs it and then
        // reused, so several SHA-1 signers read the content only once.
        HashMap hashdigest = new HashMap();
        hashdigest.put(TSPAlgorithms.SHA256, contentDigest);




        if (berObjectPointer.getChilds().size() > 1 && berObjectPointer.getChilds().get(1).isCont())
        {
            BerObjectPointer Content = berObjectPointer.getChilds().get(1);
            if (Content.getChilds().size() > 0 && Content.getChilds().get(0).getChilds().size() > 2 && (Content.getChilds().get(0).getChilds().get(2).getTagNo() == DERTags.SEQUENCE))
            {
                BerObjectPointer sign = Content.getChilds().get(0).getChilds().get(2);
                boolean trovato = false;
                for (int i = 2; i < Content.getChilds().get(0).getChilds().size(); i++)
                {
                    sign = Content.getChilds().get(0).getChilds().get(i);

                    // certificates [0] and crls [1] are context-tagged, so the first untagged SET
                    // after child 2 is the SignerInfos.
                    if (!sign.isCont() && sign.getTagNo() == DERTags.SET)
                    {
                        trovato = true;
                        break;
                    }
                }

                if (trovato == true && sign != null)
                {
                    ASN1StreamParser p = null;
                    DEREncodable o;
                    int signer_id = 0;

                    for (BerObjectPointer bop : sign.getChilds())
                    {

                        // Each SignerInfo is read on its own from the file through its BER node
                        // and parsed with Bouncy Castle.
                        p = new ASN1StreamParser(BerUtils.ExtractBin(robj, bop));
                        o = p.readObject();
                        DERObject dero = o.getDERObject();
                        SignerInfo signerinfo = new SignerInfo((ASN1Sequence) dero);
                        tmpSigner = new Signer();
                        tmpSigner.setSigner_id(signer_id);
                        tmpSigner.setInfo(signerinfo);
                        tmpSigner = matchSignerCertificate(tmpSigner, certificatiFirma);
                        tmpSigner.setVerdate(verdate);
                        System.out.println("Digest Algorithm" + signerinfo.getDigestAlgorithm().getObjectId().toString());
                        System.out.println("Encryption Algorithm" + signerinfo.getDigestEncryptionAlgorithm().getObjectId().toString());

                        tmpSigner.setDigestalgo(signerinfo.getDigestAlgorithm().getObjectId().toString());
                        tmpSigner.setEncryptionalgo(signerinfo.getDigestEncryptionAlgorithm().getObjectId().toString());

                        boolean validsignature = true;
                        boolean messageDigestPresente = false;
                        boolean domessageDigest = false;


                        try
                        {
                            // Same algorithm naming as for countersignatures. Here the braces keep
                            // a non-RSA encryption OID unchanged as well.
                            String sigalg = signerinfo.getDigestEncryptionAlgorithm().getObjectId().getId();
                            if (sigalg.equals(CMSSignedDataStreamGenerator.ENCRYPTION_RSA))
                            {
                                if (signerinfo.getDigestAlgorithm().getObjectId().getId().equals(TSPAlgorithms.SHA256))
                                {
                                    sigalg = "SHA256WithRSAEncryption";
                                }
                                else
                                {
                                    sigalg = signerinfo.getDigestAlgorithm().getObjectId().getId() + "with" + sigalg;
                                }
                            }
                            Signature sig = Signature.getInstance(sigalg, "BC");
                            sig.initVerify(tmpSigner.getCert().getCert().getPublicKey());

                            // With signed attributes, the signature covers their SET encoding and
                            // messageDigest must be checked later. Without them, the signature
                            // covers the raw content, which is streamed from contentFile.
                            if (signerinfo.getAuthenticatedAttributes() != null)
                            {
                                domessageDigest = true;
                                sig.update(signerinfo.getAuthenticatedAttributes().getEncoded());
                            }
                            else
                            {
                                int r;
                                // contentFile is shared by all signers and by the SHA-1 digest
                                // below. Each reader must seek to 0 first, or it would start where
                                // the previous reader stopped.
                                contentFile.seek(0);
                                byte[] buffer = new byte[64000];
                                r = contentFile.read(buffer);
                                while (r != -1)
                                {
                                   sig.update(buffer, 0, r);
                                   r = contentFile.read(buffer);
                                }
                            }

                            if (sig.verify(signerinfo.getEncryptedDigest().getOctets()) == false)
                            {
                                validsignature = false;
                            }

                            if (signerinfo.getAuthenticatedAttributes() != null)
                            {
                                for (int j = 0; j < signerinfo.getAuthenticatedAttributes().size(); j++)
                                {
                                    DEREncodable sta2 = signerinfo.getAuthenticatedAttributes().getObjectAt(j);
                                    DERObject dero2 = sta2.getDERObject();
                                    if (dero2 instanceof ASN1Sequence)
                                    {
                                        DERSequence seqvalue2 = (DERSequence) dero2;
                                        DERObjectIdentifier oid2 = (DERObjectIdentifier) seqvalue2.getObjectAt(0).getDERObject();

                                        DERObject obj2 = seqvalue2.getObjectAt(1).getDERObject();

                                        if (oid2.getId().equals(PKCSObjectIdentifiers.id_aa_signingCertificateV2.getId()))
                                        {
                                            System.out.println("CADES");
                                            tmpSigner.setSsv2Att(true);
                                        }
                                        // The contentType flag is only recorded. Its value is not
                                        // compared with the eContentType.
                                        if (oid2.getId().equals(CMSAttributes.contentType.getId()))
                                        {
                                            tmpSigner.setContenteTypeAtt(true);
                                        }


                                        if (oid2.getId().equals(CMSAttributes.messageDigest.getId()))
                                        {
                                            System.out.println("MESSAGE DIGEST");
                                            tmpSigner.setMessageDigestAtt(true);
                                            messageDigestPresente = true;

                                            if (((DERSet) obj2).getObjectAt(0) instanceof org.bouncycastle.asn1.DEROctetString)
                                            {
                                                DEROctetString messagedigester = (DEROctetString) ((DERSet) obj2).getObjectAt(0);

                                                String signdigestalg = signerinfo.getDigestAlgorithm().getObjectId().getId();
                                                // The expected digest is looked up by the signer's
                                                // digest OID. SHA-256 comes from the extraction and
                                                // SHA-1 is computed on demand. Any other algorithm
                                                // finds null, and Arrays.equals(null, value) is
                                                // false, so the signer is marked invalid.
                                                byte[] digesttmp = (byte[]) hashdigest.get(signdigestalg);
                                                if (signdigestalg.equals(TSPAlgorithms.SHA1) == true && digesttmp == null)
                                                {
                                                     byte[] buffer = new byte[64000];
                                                     int r;
                                                     Digest digest = new SHA1Digest();
                                                     digesttmp = new byte[digest.getDigestSize()];
                                                     contentFile.seek(0);
                                                     r = contentFile.read(buffer);
                                                     while (r != -1)
                                                     {
                                                        digest.update(buffer, 0, r);
                                                        r = contentFile.read(buffer);
                                                     }
                                                     digest.doFinal(digesttmp, 0);
                                                     hashdigest.put(TSPAlgorithms.SHA1, digesttmp);
                                                }

                                                // messageDigest must equal the digest of the
                                                // extracted content. This comparison is what ties
                                                // the signature to the document.
                                                if (Arrays.equals(digesttmp, messagedigester.getOctets()) == false)
                                                {
                                                    validsignature = false;
                                                }
                                            }
                                        }

                                    }

                                }
                            }

                            // Signature timestamps sit in unsigned attributes. They are verified
                            // in the same way as the ones on countersignatures, over this signer's
                            // signature value.
                            if (signerinfo.getUnauthenticatedAttributes() != null)
                            {
                                for (int j = 0; j < signerinfo.getUnauthenticatedAttributes().size(); j++)
                                {
                                    DEREncodable sta2 = signerinfo.getUnauthenticatedAttributes().getObjectAt(j);
                                    DERObject dero2 = sta2.getDERObject();
                                    if (dero2 instanceof ASN1Sequence)
                                    {
                                        DERSequence seqvalue2 = (DERSequence) dero2;
                                        DERObjectIdentifier oid2 = (DERObjectIdentifier) seqvalue2.getObjectAt(0).getDERObject();
                                        DERObject obj2 = seqvalue2.getObjectAt(1).getDERObject();

                                        if (oid2.getId().equals(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken.getId()))
                                        {
                                            System.out.println("Mark Attribute");

                                            DERSet markSet = (DERSet) obj2;
                                            if (markSet.getObjectAt(0) instanceof org.bouncycastle.asn1.DERSequence)
                                            {
                                                DERSequence markSeq = (DERSequence) markSet.getObjectAt(0);
                                                CMSSignedData cms = new CMSSignedData(markSeq.getEncoded());
                                                TimeStampToken mark = new TimeStampToken(cms);

                                                String alg = mark.getTimeStampInfo().getMessageImprintAlgOID().toString();
                                                Digest digest = null;
                                                if (mark.getTimeStampInfo().getMessageImprintAlgOID().equals(TSPAlgorithms.SHA256))
                                                {
                                                    digest = new SHA256Digest();
                                                }
                                                else if (mark.getTimeStampInfo().getMessageImprintAlgOID().equals(TSPAlgorithms.SHA1))
                                                {
                                                    digest = new SHA1Digest();
                                                }
                                                else
                                                {
                                                    throw new NoSuchAlgorithmException("Algoritmo non riconosciuto per l'impronta");
                                                }

                                                byte[] digestmark = new byte[digest.getDigestSize()];

                                                digest.update(signerinfo.getEncryptedDigest().getOctets(), 0,
                                                        signerinfo.getEncryptedDigest().getOctets().length);
                                                digest.doFinal(digestmark, 0);
                                                MarkVerify markInfo = TSAUtil.verifyMark(mark, digestmark, configParam, mainEpcData, verdate,alg);

                                                tmpSigner.getMark().add(markInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            // A failure in one signer is logged and only marks that signer
                            // invalid. The loop goes on with the remaining SignerInfos.
                            Logger.getLogger(CMSUtils.class.getName()).log(Level.SEVERE, null, ex);
                            validsignature = false;
                        }

                        // messageDigest is required only when signed attributes were present. A
                        // signature over the raw content needs no such attribute.
                        if (messageDigestPresente == false && domessageDigest == true)
                        {
                            validsignature = false;
                        }
                        tmpSigner.setValidsignature(validsignature);

                        // Le controfirme avanzano il contatore degli identificativi
                        signer_id = verifyCountersigners(tmpSigner, mainEpcData, verdate, certificatiFirma, signer_id,configParam);

                        Signerlist.add(tmpSigner);
                        // The next top-level signer takes the id after the last countersignature
                        // of this one. Example: signer 0 with two countersignatures returns 2, so
                        // the next signer becomes 3.
                        signer_id++;
                    }
                }

            }
        }

        return Signerlist;
    }


    /**
     * Extracts the content, reads the embedded certificates, and checks every signer and
     * countersigner. It then tries to read the extracted content as a signed file too; signers and
     * marks from that inner level are added with the internal flag set. The recursion ends when
     * the content is not signedData, because the inner call throws and the exception is dropped.
     */
    public static SignatureVerify verifySignature(String file_signed, String newoutpatch, EpcStore mainEpcData,  Date verdate, ConfigParameter configParam)
           throws IOException
    {
        // file_signed : File da verificare
        // newoutpatch: Se è impostato viene popolato con il file intero
        // mainEpcData : Per i controlli sulla validita della catena
        // verdate:  data di verifica della validità dei certificati

        SignatureVerify retVal = new SignatureVerify();

        File outfile = null;
        RandomAccessFile rfout2 = null;

        // openfile gives the open file, its BER tree and, when set, a temporary file name that the
        // finally deletes.
        SecureOpen so = BASE64Utils.openfile(file_signed);

        try
        {

            RandomAccessFile robj = so.getObjFile();
            BerObjectPointer berObjectPointer = so.getObjPointer();

            //Vedi se serve salvare il Data da firmare
            if (newoutpatch == null) // Non hanno passato il file di output (tmp)
            {
                // A temporary file is used when the caller does not want the content kept. The
                // content must still be written somewhere, because raw-content signatures and
                // SHA-1 digests read it back.
                outfile = File.createTempFile("TMP", ".bin");
            }
            else
            {
                outfile = new File(newoutpatch);
            }
            //Estraggo i dati e l'impronta dal file
            byte[] sourcedigest = extractEncapsulatedContent(robj, berObjectPointer, outfile.getAbsolutePath(), true, CMSSignedDataStreamGenerator.DIGEST_SHA256);


            //Estraggo i certificati dalla firma
            List certificatiFirma = parseCertificates(robj, berObjectPointer, mainEpcData, verdate, configParam);

            rfout2 = new RandomAccessFile(outfile, "r");

            // sourcedigest may be null when the content is detached. Signers with signed
            // attributes then fail the messageDigest comparison.
            List signerlist = verifySigners(robj, berObjectPointer, mainEpcData, verdate, certificatiFirma, sourcedigest, rfout2, configParam);
            retVal.setSigner(signerlist);

            try
            {
                // The nested call passes null, so it extracts into its own temporary file and
                // deletes it. Any error from the nested level, such as content that is not CMS, is
                // swallowed so the outer result stands.
                SignatureVerify retValtmp = verifySignature(outfile.getAbsolutePath(), null, mainEpcData,  verdate, configParam);
                for (Signer signerTmp : ((List<Signer>) retValtmp.getSigner()))
                {
                    signerTmp.setInternal(true);
                    retVal.getSigner().add(signerTmp);
                }
                for (MarkVerify markTmp : ((List<MarkVerify>) retValtmp.getMark()))
                {
                    markTmp.setInternal(true);
                    retVal.getMark().add(markTmp);
                }
            }
            catch (Exception ex)
            {
            }
        }
        finally
        {
            /// CHIUSURA FILE APERTO IN PARTENZA
            so.getObjFile().close();
            // Removes the temporary copy created by openfile, if one was made.
            if (so.getTmpname() != null)
            {
                new File(so.getTmpname()).delete();
            }
            if (rfout2 != null)
            {
                rfout2.close();
            }
            // Only a temporary output is deleted. A path supplied by the caller keeps the
            // extracted content.
            if (newoutpatch == null) //Se è temporaneo lo cancello
            {
                outfile.delete();
            }
        }
        return retVal;
    }

    /**
     * Builds the value with a single ESSCertIDv2 entry. It holds the SHA-256 hash of the
     * certificate's full DER encoding plus an IssuerSerial made of the issuer as a directory
     * GeneralName and the certificate serial.
     */
    @SneakyThrows
    private static SigningCertificateV2 buildSigningCertificateV2(X509Certificate cert)    
    {
        AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
        SigningCertificateV2 signingcertspec2 = null;

        try
        {
            byte[] derCert = cert.getEncoded();
            Digest digest = new SHA256Digest();

            byte[] certHash = new byte[digest.getDigestSize()];

            digest.update(derCert, 0, derCert.length);
            digest.doFinal(certHash, 0);

            X509Principal issuerx500name = PrincipalUtil.getIssuerX509Principal(cert);
            GeneralName x500gn = new GeneralName(issuerx500name);
            GeneralNames gns = new GeneralNames(x500gn);
            IssuerSerial issuerserial = new IssuerSerial(gns, new DERInteger(cert.getSerialNumber()));

            ESSCertIDv2 signingcertessv2 = new ESSCertIDv2(hashAlgorithm, certHash, issuerserial);
            ESSCertIDv2[] essvertarray = new ESSCertIDv2[1];
            essvertarray[0] = signingcertessv2;
            signingcertspec2 = new SigningCertificateV2(essvertarray);

        }
        catch(Throwable ex )
        {
            throw ex;
        }

        return signingcertspec2;

    }

    /**
     * Builds the signed attributes for SignerInfos assembled by hand here: optional contentType,
     * signingTime, messageDigest and signingCertificateV2. hasContentType false adds contentType
     * data (used by addCadesSignature). true leaves it out (used by createCadesCounterSignature),
     * since CMS forbids contentType in a countersignature.
     */
    private static DEREncodableVector buildSignedAttributes(X509Certificate signCertRobox, boolean hasContentType, byte[] digest)
    {
        ASN1EncodableVector signedAttributes = new ASN1EncodableVector();

        if (!hasContentType) {
            signedAttributes.add(new Attribute(CMSAttributes.contentType,
                    new DERSet(PKCSObjectIdentifiers.data)));
        }

        // signingTime is taken from the local clock when the attributes are built.
        Attribute sigtime = new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date())));
        // digest is stored as is. For a new signer it is the content digest; for a countersigner
        // it is the hash of the parent's signature value.
        Attribute messagediget = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest)));

        signedAttributes.add(sigtime);
        signedAttributes.add(messagediget);
        SigningCertificateV2 sigcertv2 = buildSigningCertificateV2(signCertRobox);
        Attribute sigcert2 = new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(sigcertv2));        
        signedAttributes.add(sigcert2);

        return signedAttributes;

    }

    /**
     * Searches one SignerInfo node's unsigned attributes, depth-first, for the countersignature
     * whose id equals signer.getSigner_id(). It numbers entries exactly as verifyCountersigners
     * does. The result holds the matching SignerInfo node, or null, and the last id consumed.
     * Example: looking for id 2 under signer 0, A gets 1 and does not match, the recursion into A
     * gives its child B id 2, and B is returned.
     */
    private static SignerIndex findSignerIndex(RandomAccessFile objFile, Signer signer, BerObjectPointer signerinfopointer, BerObjectPointer signerToAttach, int attach_counter)
    {
        SignerIndex retdata = new SignerIndex();

        BerObjectPointer unauthattributes = null;
        for (BerObjectPointer bop : signerinfopointer.getChilds())
        {
            // The [1] context-tagged child of a SignerInfo is its unsigned attributes.
            if(bop.isCont() && bop.getContindex() == 1)
            {
                unauthattributes = bop;
                break;
            }
        }

        if (unauthattributes == null)
        {
            // Without unsigned attributes there are no countersignatures, so the counter comes
            // back unchanged.
            retdata.setIndex(attach_counter);
        }
        else
        {

            for (BerObjectPointer bop : unauthattributes.getChilds())
            {
                // Each attribute node is SEQUENCE { OID, SET }. Only the first SignerInfo in the
                // SET is considered, matching verifyCountersigners.
                DERObjectIdentifier oid = (DERObjectIdentifier) bop.getChilds().get(0).getObj();
                BerObjectPointer otherSignerInfos = bop.getChilds().get(1).getChilds().get(0);
                boolean countersigner = oid.getId().equals(CMSAttributes.counterSignature.getId());
                if (countersigner)
                {
                    attach_counter++;
                    // Testare se quello cercato
                    if (signer.getSigner_id() == attach_counter)
                    {
                        retdata.setSigner(otherSignerInfos);
                        break;
                    }
                    else // Testare se contiene l'oid cercato
                    {
                        // The recursive result replaces retdata, and its index carries the
                        // numbering on past this countersignature's own subtree.
                        retdata = findSignerIndex(objFile, signer, otherSignerInfos, signerToAttach, attach_counter);
                        attach_counter = retdata.getIndex();
                        if (retdata.getSigner() != null)
                        {
                            break;
                        }
                    }
                }
            }

        }

        // The index is written last, so the caller always gets the final counter, whether or not a
        // match was found.
        retdata.setIndex(attach_counter);

        return retdata;

    }

    /**
     * Returns the BER node of the SignerInfo whose id matches the given signer. A top-level
     * SignerInfo is returned directly; a countersignature is found through findSignerIndex.
     * Returns null when no id matches.
     */
    @SneakyThrows
    private static BerObjectPointer findSignerPointer(RandomAccessFile objFile, Signer signer, BerObjectPointer bop)
    {

        BerObjectPointer betReturn = null;
        if (bop.getChilds().size() > 1 && bop.getChilds().get(1).isCont())
        {
            BerObjectPointer Content = bop.getChilds().get(1);
            if (Content.getChilds().size() > 0 && Content.getChilds().get(0).getChilds().size() > 2 && (Content.getChilds().get(0).getChilds().get(2).getTagNo() == DERTags.SEQUENCE))
            {
                BerObjectPointer sign = Content.getChilds().get(0).getChilds().get(2);
                boolean trovato = false;
                for (int i = 2; i < Content.getChilds().get(0).getChilds().size(); i++)
                {
                    sign = Content.getChilds().get(0).getChilds().get(i);

                    if (!sign.isCont() && sign.getTagNo() == DERTags.SET)
                    {
                        trovato = true;
                        break;
                    }
                }

                if (trovato == true && sign != null)
                {
                    ASN1StreamParser p = null;
                    DEREncodable o;
                    int signer_id = 0;
                    for (BerObjectPointer bop2 : sign.getChilds())
                    {

                        // The SignerInfo is decoded only to check that it is a SEQUENCE. The scan
                        // stops at the first child that is not one.
                        p = new ASN1StreamParser(BerUtils.ExtractBin(objFile, bop2));
                        o = p.readObject();
                        DERObject dero = o.getDERObject();
                        if ((dero instanceof org.bouncycastle.asn1.DERSequence) == false)
                        {
                            break;
                        }

                        if (signer.getSigner_id() == signer_id)
                        {
                            return bop2;
                        }

                        SignerIndex returndata = findSignerIndex(objFile, signer, bop2, bop, signer_id);
                        signer_id = returndata.getIndex();
                        if (returndata.getSigner() != null)
                        {
                            betReturn = returndata.getSigner();
                        }
                        // Same step as in verifySigners, so top-level ids here line up with the
                        // ids reported by verification.
                        signer_id++;
                    }
                }

            }
        }

        return betReturn;

    }

    /**
     * Returns the SignerInfos SET node of the SignedData, found by the same scan as verifySigners,
     * or null when the expected shape is not there.
     */
    private static BerObjectPointer findSignerInfosPointer(BerObjectPointer berObjectPointer)
    {


        BerObjectPointer sign = null;
        if (berObjectPointer.getChilds().size() > 1 && berObjectPointer.getChilds().get(1).isCont())
        {
            BerObjectPointer Content = berObjectPointer.getChilds().get(1);
            if (Content.getChilds().size() > 0 && Content.getChilds().get(0).getChilds().size() > 2 && (Content.getChilds().get(0).getChilds().get(2).getTagNo() == DERTags.SEQUENCE))
            {
                sign = Content.getChilds().get(0).getChilds().get(2);
                boolean trovato = false;
                for (int i = 2; i < Content.getChilds().get(0).getChilds().size(); i++)
                {
                    sign = Content.getChilds().get(0).getChilds().get(i);

                    if (!sign.isCont() && sign.getTagNo() == DERTags.SET)
                    {
                        trovato = true;
                        break;
                    }
                }

                if (trovato == true && sign != null)
                {
                    return sign;
                }

            }
        }

        return null;

    }

    /**
     * Makes sure the SignedData digestAlgorithms SET lists SHA-256, because every SignerInfo added
     * by this class uses it. If no entry already holds the SHA-256 OID, SEQUENCE { OID, NULL } is
     * appended. The change exists only in the in-memory tree until saveObjectPointer writes it.
     */
    private static void addSha256AlgorithmIfMissing(BerObjectPointer berObjectPointer)
    {
        if (berObjectPointer != null && berObjectPointer.getChilds().size() > 1 && berObjectPointer.getChilds().get(1).isCont())
        {
            BerObjectPointer Content = berObjectPointer.getChilds().get(1);
            if (Content.getChilds().size() > 0 && Content.getChilds().get(0).getChilds().size() > 1 && (Content.getChilds().get(0).getChilds().get(1).getTagNo() == DERTags.SET))
            {

            BerObjectPointer digestalgs = Content.getChilds().get(0).getChilds().get(1);
            boolean trovato = false;
            for (int i = 0; i < digestalgs.getChilds().size(); i++)
            {
                if(digestalgs.getChilds().get(i).getTagNo() == DERTags.SEQUENCE)
                {
                    BerObjectPointer seq = digestalgs.getChilds().get(i);
                    // Only entries whose first child was decoded as an object identifier are
                    // compared. Other shapes count as no match.
                    if(( seq.getChilds().get(0).getObj() instanceof DERObjectIdentifier) && ((DERObjectIdentifier) seq.getChilds().get(0).getObj()).getId().equals(TSPAlgorithms.SHA256))
                    {
                        trovato = true;
                        break;
                    }
                }
            }
            if(trovato == false) //AGGIUNGO EL SHA256
            {
                BerObjectPointer seq = BerUtils.createSequence();
                BerObjectPointer obj = BerUtils.createObject(CMSSignedDataStreamGenerator.DIGEST_SHA256);
                BerObjectPointer nullobj = BerUtils.createNull();
                BerUtils.appendChild(seq, obj);
                BerUtils.appendChild(seq, nullobj);
                BerUtils.appendChild(digestalgs, seq);
            }

            }
        }
    }

    /**
     * Countersigns the SignerInfo at the position given by signer's id. messageDigest is the
     * SHA-256 of that signer's signature value, taken from signer.getInfo(), so the Signer must
     * come from verifying this same file. The new SignerInfo goes into a counterSignature
     * attribute of the target, and the new signature value can be timestamped. Ids of signers
     * later in the walk shift by one afterwards, so earlier Signer objects should be refreshed.
     */
    @SneakyThrows
    public static void createCadesCounterSignature(String origine, String destinazione, X509Certificate signCertRobox, PrivateKey privkey, String signProv,Signer signer, ConfigParameter configParam, boolean timestampe)
    {

        try
        {
            SecureOpen so = BASE64Utils.openfile(origine);

            RandomAccessFile robj = so.getObjFile();
            BerObjectPointer berObjectPointer = so.getObjPointer();
            FileOutputStream fautput = new FileOutputStream(destinazione + ".parted");

            // Updates digestAlgorithms before anything is written, so the saved file lists SHA-256
            // for the new countersigner.
            addSha256AlgorithmIfMissing(berObjectPointer);

            Signature tmpSign = Signature.getInstance("SHA256WithRSAEncryption", signProv);
            SignerIdentifier identifier = buildSignerIdentifier(signCertRobox);
            Digest digest = new SHA256Digest();
            // The hash covers the parent's signature value, not the document. verifyCountersigners
            // checks messageDigest against the same bytes.
            byte[] encryptdigest = signer.getInfo().getEncryptedDigest().getOctets(); //Digest Criptato
            digest.update(encryptdigest, 0, encryptdigest.length);
            byte[] signatureDigest = new byte[digest.getDigestSize()];
            digest.doFinal(signatureDigest, 0);


            DEREncodableVector sigattr = buildSignedAttributes(signCertRobox, true,signatureDigest);

            ASN1Set signedAttr = new DERSet(sigattr);
            ASN1Set unsignedAttrs = null;

            tmpSign.initSign(privkey);
            // The signature is made over the DER encoding of the attribute SET. That is the same
            // form verification feeds to Signature.update.
            tmpSign.update(signedAttr.getDEREncoded());
            DEROctetString signatureval = new DEROctetString(tmpSign.sign());

            if (timestampe == true)
            {

                // The timestamp request covers the new countersignature's value.
                // verifyCountersigners later hashes those bytes with the token's imprint algorithm
                // to check it.
                TimeStampResponse mark = TSAUtil.getMark(signatureval.getOctetStream(), configParam); 
                // The token is decoded into an ASN.1 object so it can be placed as the attribute
                // value inside the DERSet.
                DERObject timeStampToken = new ASN1InputStream(mark.getTimeStampToken().getEncoded()).readObject();
                Attribute timestampAttribute = new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(timeStampToken));
                // Aggiungere Attributo sulla firma contenente il mark della firma
                ASN1EncodableVector unsignedAttrsvett = new ASN1EncodableVector();
                unsignedAttrsvett.add(timestampAttribute);
                unsignedAttrs = new DERSet(unsignedAttrsvett);
            }

            AlgorithmIdentifier digestschema = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
            AlgorithmIdentifier sigalgschema = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
            // The SignerInfo is built from issuerAndSerialNumber, SHA-256, the signed attributes,
            // sha256WithRSAEncryption, the signature value and the optional timestamp attribute.
            SignerInfo signerfd = new SignerInfo(identifier, digestschema, signedAttr, sigalgschema, signatureval, unsignedAttrs);

            BerObjectPointer signerinfobop = findSignerPointer(robj, signer, berObjectPointer);

            BerObjectPointer berinfo = BerUtils.createDerObject(signerfd.getDERObject());


            // The signer certificate is appended to the [0] certificates set. Without it,
            // verification could not match the countersigner to a key.
            BerUtils.appendChild(findCertificatesPointer(berObjectPointer), BerUtils.createBinary(signCertRobox.getEncoded())); //Agginge Certificato

            //Trova gli unauthenticatedAttributes se non presenti li crea
            BerObjectPointer unauthenticatedAttributesOriginali = null;
            // Looks for the target's [1] unsigned attributes. If there are none, a new [1] node is
            // created and appended as the SignerInfo's last child.
            for (BerObjectPointer bop : signerinfobop.getChilds())
            {
                if(bop.isCont() && bop.getContindex() == 1)
                {
                    unauthenticatedAttributesOriginali = bop;
                    break;
                }
            }
            if (unauthenticatedAttributesOriginali == null)
            {
                unauthenticatedAttributesOriginali = BerUtils.createCont(1);
                BerUtils.appendChild(signerinfobop, unauthenticatedAttributesOriginali);
            }

            // Builds SEQUENCE { counterSignature OID, SET { new SignerInfo } } after the existing
            // attributes. The new countersignature is therefore numbered after any
            // countersignatures the target already had.
            BerObjectPointer otherSignerInfo = BerUtils.createSequence();
            BerUtils.appendChild(unauthenticatedAttributesOriginali, otherSignerInfo);
            BerUtils.appendChild(otherSignerInfo, BerUtils.createObject(CMSAttributes.counterSignature.getId())); //AGGIUNGE IL CONTROFIRMATARIO
            BerObjectPointer unauthattributesotherSisgner = BerUtils.createSet();
            BerUtils.appendChild(otherSignerInfo, unauthattributesotherSisgner);
            BerUtils.appendChild(unauthattributesotherSisgner, berinfo); //Inserisce LA CONTROFIRMA



            // The whole tree is written out. Nodes that were not changed are presumably copied
            // from robj, which is why robj is closed only after saving.
            BerUtils.saveObjectPointer(robj, fautput, berObjectPointer);
            fautput.close();
            so.getObjFile().close();

            File saveFile = new File(destinazione);
            File sourceFile = new File(destinazione + ".parted");
            if (saveFile.exists() == true)
            {
                saveFile.delete();
            }
            sourceFile.renameTo(saveFile);

            // Deletes the temporary copy made by openfile, after the destination is in place.
            if (so.getTmpname() != null)
            {
                new File(so.getTmpname()).delete();
            }
        }
        catch(Throwable ex )
        {
            throw ex;
        }

    }

    @SneakyThrows
    public static void addCadesSignature(String origine, String destinazione, X509Certificate signCertRobox, PrivateKey privkey, String signProv,ConfigParameter configParam,boolean timestampe)
    {
        // origine : File di origine
        // destinazione: File di destinazione
        // signCertRobox : Certificato di firma
        // privkey: Chiave privata per la firma
        // signProv: Provider da usare
        // configParam: parametri di configurazione

        // Estrae l'impronta del contenuto, crea le SignedAttribute comprendendo messageDigest
        // e aggiunge la nuova signerinfo in fondo ai signerinfos esistenti
        try
        {
            SecureOpen so = BASE64Utils.openfile(origine);
            RandomAccessFile robj = so.getObjFile();
            BerObjectPointer berObjectPointer = so.getObjPointer();

            FileOutputStream fautput = new FileOutputStream(destinazione + ".parted");

            Signature tmpSign = Signature.getInstance("SHA256WithRSAEncryption", signProv);
            addSha256AlgorithmIfMissing(berObjectPointer);
            SignerIdentifier identifier = buildSignerIdentifier(signCertRobox);

            // The content digest comes from the file's own encapsulated content. null is passed as
            // the target, so nothing is saved while hashing.
            byte[] veroHashDaFirmare = extractEncapsulatedContent(robj, berObjectPointer, null, true, CMSSignedDataStreamGenerator.DIGEST_SHA256);

            // false: a top-level signer gets the contentType data attribute together with
            // messageDigest.
            DEREncodableVector sigattr = buildSignedAttributes(signCertRobox, false, veroHashDaFirmare);

            ASN1Set signedAttr = new DERSet(sigattr);

            ASN1Set unsignedAttrs = null;


            tmpSign.initSign(privkey);
            tmpSign.update(signedAttr.getDEREncoded());
            DEROctetString signatureval = new DEROctetString(tmpSign.sign());

            if (timestampe == true)
            {

                // The optional timestamp covers this signer's signature value, as verifySigners
                // expects.
                TimeStampResponse mark = TSAUtil.getMark(signatureval.getOctetStream(), configParam); 
                DERObject timeStampToken = new ASN1InputStream(mark.getTimeStampToken().getEncoded()).readObject();
                Attribute timestampAttribute = new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(timeStampToken));
                // Aggiungere Attributo sulla firma contenente il mark della firma
                ASN1EncodableVector unsignedAttrsvett = new ASN1EncodableVector();
                unsignedAttrsvett.add(timestampAttribute);
                unsignedAttrs = new DERSet(unsignedAttrsvett);
            }

            AlgorithmIdentifier digestschema = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
            AlgorithmIdentifier sigalgschema = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
            SignerInfo signerfd = new SignerInfo(identifier, digestschema, signedAttr, sigalgschema, signatureval, unsignedAttrs);

            // The new SignerInfo is appended at the end of the SET. In the depth-first numbering
            // it follows all existing signers and their countersignatures, so the ids already
            // assigned stay valid.
            BerUtils.appendChild(findSignerInfosPointer(berObjectPointer), BerUtils.createDerObject(signerfd.getDERObject())); //Inserisce Il signerinfo all'ultima posizione
            // The signer certificate is added so verifySigners can match the new SignerInfo.
            BerUtils.appendChild(findCertificatesPointer(berObjectPointer), BerUtils.createBinary(signCertRobox.getEncoded())); //Agginge Certificato

            BerUtils.saveObjectPointer(robj, fautput, berObjectPointer);
            fautput.close();
            so.getObjFile().close();
            File saveFile = new File(destinazione);
            File sourceFile = new File(destinazione + ".parted");
            if (saveFile.exists() == true)
            {
                saveFile.delete();
            }
            sourceFile.renameTo(saveFile);
            if (so.getTmpname() != null)
            {
                new File(so.getTmpname()).delete();
            }
        }
        catch(Throwable ex )
        {
            throw ex;
        }
    }

    @SneakyThrows
    public static void addMarkToSignature(String origine, String destinazione, Signer signer, ConfigParameter configParam)
    {
        // Timestamps an existing signer. It requests a token over the signer's signature value and
        // stores it as a signatureTimeStampToken attribute in that signer's unsigned attributes.
        // The finally cleans up whether or not this succeeds.
        SecureOpen so = BASE64Utils.openfile(origine);
        RandomAccessFile robj = so.getObjFile();
        BerObjectPointer berObjectPointer = so.getObjPointer();

        FileOutputStream fautput = null;
        File filedest = new File(destinazione + ".parted");
        try
        {
            fautput = new FileOutputStream(filedest);

            TimeStampResponse mark = TSAUtil.getMark(signer.getInfo().getEncryptedDigest().getOctetStream(), configParam);

            // The target node is found by id in the same depth-first order used by verification.
            BerObjectPointer signerinfobop = findSignerPointer(robj, signer, berObjectPointer);

            // The token's encoding is inserted as raw bytes. It is not re-parsed into child nodes.
            BerObjectPointer markobj = BerUtils.createBinary(mark.getTimeStampToken().getEncoded());

            //Trova gli unauthenticatedAttributes se non presenti li crea
            BerObjectPointer unauthenticatedAttributesOriginali = null;
            for (BerObjectPointer bop : signerinfobop.getChilds())
            {
                if(bop.isCont() && bop.getContindex() == 1)
                {
                    unauthenticatedAttributesOriginali = bop;
                    break;
                }
            }
            if (unauthenticatedAttributesOriginali == null)
            {
                unauthenticatedAttributesOriginali = BerUtils.createCont(1);
                BerUtils.appendChild(signerinfobop, unauthenticatedAttributesOriginali);
            }
            // The new attribute goes after any existing unsigned attributes, so countersignature
            // ids are unchanged.
            BerObjectPointer otherSignerInfo = BerUtils.createSequence();
            BerUtils.appendChild(unauthenticatedAttributesOriginali, otherSignerInfo);
            BerUtils.appendChild(otherSignerInfo, BerUtils.createObject(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken.getId()));
            BerObjectPointer unauthattributesotherSisgner = BerUtils.createSet();
            BerUtils.appendChild(otherSignerInfo, unauthattributesotherSisgner);
            BerUtils.appendChild(unauthattributesotherSisgner, markobj); //Inserisce la marca temporale


            BerUtils.saveObjectPointer(robj, fautput, berObjectPointer);
            fautput.close();

            File saveFile = new File(destinazione);
            if (saveFile.exists() == true)
            {
                saveFile.delete();
            }
            // After a successful rename the finally finds no ".parted" file. On failure it deletes
            // the partial output.
            filedest.renameTo(saveFile);
        }
        finally
        {
            if (fautput != null)
            {
                fautput.close();
            }
                if (filedest.exists())
                {
                    filedest.delete();
                }
           // The source file is closed and openfile's temporary copy is removed in every case.
           so.getObjFile().close();
           if (so.getTmpname() != null)
           {
                new File(so.getTmpname()).delete();
           }
        }
    }

    /**
     * Builds the issuerAndSerialNumber signer identifier. The issuer comes from the TBS structure,
     * so it keeps the certificate's exact encoded name, which matchSignerCertificate compares
     * during verification.
     */
    private static SignerIdentifier buildSignerIdentifier(X509Certificate cert)
    {
        TBSCertificateStructure tbsCert = null;
        try
        {
            tbsCert = parseTbsCertificate(cert);
        }
        catch (CertificateEncodingException e)
        {
            throw new IllegalArgumentException(
                    "can't extract TBS structure from this cert");
        }

        IssuerAndSerialNumber encSid = new IssuerAndSerialNumber(
                tbsCert.getIssuer(), tbsCert.getSerialNumber().getValue());

        return new SignerIdentifier(encSid);
    }

    /**
     * Parses the to-be-signed part of the certificate. A parse IOException is turned into
     * CertificateEncodingException so callers deal with one checked type.
     */
    private static TBSCertificateStructure parseTbsCertificate(X509Certificate cert)
            throws CertificateEncodingException
    {
        try
        {
            ASN1Object obj = ASN1Object.fromByteArray(cert.getTBSCertificate());
            return TBSCertificateStructure.getInstance(obj);
        }
        catch (IOException e)
        {
            throw new CertificateEncodingException(e.toString());
        }
         
    }


    /**
     * Encrypts a file for each given certificate as a key-transport recipient. The content is
     * streamed through the Bouncy Castle envelope generator into "<dest>.parted" and then renamed.
     * provider is the provider used for the cipher.
     */
    @SneakyThrows
    public static void createSafeEnvelop(String origine, String destinazione, X509Certificate[] certificati, String provider, String algo)
    {

        try
        {
            FileInputStream finput = new FileInputStream(origine);
            FileOutputStream fautput = new FileOutputStream(destinazione + ".parted");
            byte[] buffer = new byte[64000];
            int r;
            CMSEnvelopedDataStreamGenerator edGen = new CMSEnvelopedDataStreamGenerator();

            for (int i = 0; i < certificati.length; i++)
            {
                edGen.addKeyTransRecipient(certificati[i]);
            }

            r = finput.read(buffer);

            // A null algorithm falls back to the generator's triple-DES CBC constant.
            if (algo == null)
            {
                algo = CMSEnvelopedDataGenerator.DES_EDE3_CBC;
            }

            OutputStream cout = edGen.open(fautput, algo, provider);
            while (r != -1)
            {
                cout.write(buffer, 0, r);
                r = finput.read(buffer);
            }
            // Closing the generator stream finishes the encrypted content and envelope structure.
            // It must come before fautput is closed.
            cout.close();
            fautput.close();
            finput.close();

            File saveFile = new File(destinazione);
            File sourceFile = new File(destinazione + ".parted");
            if (saveFile.exists() == true)
            {
                saveFile.delete();
            }
            sourceFile.renameTo(saveFile);
        }
        catch(Throwable ex )
        {
            throw ex;
        }

    }

    /**
     * Tries each recipient of the envelope in order. For each one it scans the keystore's key
     * entries for a certificate with the same serial and issuer CN. A key of the provider's own
     * key class is used by decrypting the content-encryption key by hand and then the content
     * through the BER tree. Any other key goes through Bouncy Castle's recipient stream. Keys are
     * fetched with a null password; identification is used as the PIN on the first path.
     */
    @SneakyThrows
    public static void decryptSafeEnvelop(String origine, String destinazione, KeyStore storedDecrypt, String identification, String authcode)
    {
        try
        {
            FileInputStream fin = new FileInputStream(origine);

            Provider bcProv = Security.getProvider("BC");
            CMSEnvelopedDataParser orep = new CMSEnvelopedDataParser(fin);
            Enumeration aliasesEnum = storedDecrypt.aliases();

            Collection recipients = orep.getRecipientInfos().getRecipients();

            // count is the zero-based position of recInfo in the recipient list. It is also the
            // index extractEncryptedKey uses, so the two must advance together.
            int count = 0;
            Iterator it = recipients.iterator();
            RecipientInformation recInfo = (RecipientInformation) it.next();
            CMSTypedStream recData = null;

            boolean trovato = false;

            while (count <= recipients.size() && trovato == false)
            {
                while (aliasesEnum.hasMoreElements())
                {
                    String alias = (String) aliasesEnum.nextElement();
                    if (storedDecrypt.isKeyEntry(alias) == true)
                    {
                        X509Certificate certkey = (X509Certificate) storedDecrypt.getCertificate(alias);
                        Key privkeyKey = storedDecrypt.getKey(alias, null);


                        // A quick test on the low 32 bits of both serials. The full BigInteger
                        // equality below is what decides the match.
                        if (recInfo.getRID().getSerialNumber().intValue() == certkey.getSerialNumber().intValue())
                        {
                            // Issuers are compared by their CN value only. An empty CN on either
                            // side never matches.
                            String pkIssuer = extractRdnValue(recInfo.getRID().getIssuerAsString(), "CN");
                            String keyIssuer = extractRdnValue(certkey.getIssuerDN().getName(), "CN");

                            BigInteger pkSer = recInfo.getRID().getSerialNumber();
                            BigInteger keySer = certkey.getSerialNumber();


                            if (pkIssuer.equals("") == false && keyIssuer.equals("") == false && pkIssuer.equals(keyIssuer) == true && pkSer.equals(keySer) == true)
                            {

                                if (privkeyKey instanceof ArubaKey)
                                {
                                    try
                                    {

                                        // Names used: for destination "out.bin" the content is
                                        // written to "out.bin.parted.parted", renamed to
                                        // "out.bin.parted", and the final step further down
                                        // renames that to "out.bin".
                                        String destinazioneContent = destinazione  + ".parted";
                                        ArubaKey ArubaKeyTmp = (ArubaKey) privkeyKey;

                                          // The envelope is opened a second time as a BER tree,
                                          // apart from the stream fin. The encrypted key and
                                          // content are read through this tree.
                                          SecureOpen so = BASE64Utils.openfile(origine);
                                          RandomAccessFile robj = so.getObjFile();
                                          BerObjectPointer berObjectPointer = so.getObjPointer();
                                          File fsoutfile = new File(destinazioneContent + ".parted");
                                          try
                                          {
                                            // The encrypted key is taken from the RecipientInfo at
                                            // the same position as recInfo and decrypted with the
                                            // key object.
                                            ASN1OctetString enckey = extractEncryptedKey(robj, berObjectPointer, count);
                                            ArubaKeyTmp.setPin(identification.toCharArray());
                                            byte[] keydecryptd = ArubaKeyTmp.decryptArray(enckey.getOctets());
                                            String fileout =fsoutfile.getAbsolutePath();

                                            // The outer ContentInfo must carry the envelopedData
                                            // OID, otherwise FileFormatException is thrown. That
                                            // exception is caught below and the search moves to
                                            // the next alias.
                                            boolean isEnvelopedData = false;
                                            if( berObjectPointer != null && berObjectPointer.getTagNo() == DERTags.SEQUENCE)
                                            {
                                               BerObjectPointer tmpobj =  berObjectPointer.getChilds().get(0);
                                               if(tmpobj.getTagNo() == DERTags.OBJECT_IDENTIFIER)
                                               {
                                                  if (tmpobj.getObj() instanceof org.bouncycastle.asn1.DERObjectIdentifier)
                                                    {
                                                         DERObjectIdentifier oid = (DERObjectIdentifier) tmpobj.getObj();
                                                         isEnvelopedData = oid.getId().equals(PKCSObjectIdentifiers.envelopedData.getId());
                                                    }
                                               }

                                            }

                                            if (isEnvelopedData == false)
                                            {
                                                throw new FileFormatException("Il formato del file non è valido");
                                            }

                                            // EnvelopedData child 2 is the EncryptedContentInfo.
                                            // Its child 1 is SEQUENCE { algorithm OID, parameters
                                            // } and its child 2 holds the encrypted octets.
                                            if( berObjectPointer != null && berObjectPointer.getChilds().size()>1 && berObjectPointer.getChilds().get(1).isCont() )
                                            {
                                                       BerObjectPointer Content = berObjectPointer.getChilds().get(1);
                                                       if(Content.getChilds().size()>0 && Content.getChilds().get(0).getChilds().size() >2 && (Content.getChilds().get(0).getChilds().get(2).getTagNo() == DERTags.SEQUENCE))
                                                       {
                                                           BerObjectPointer xsigcon = Content.getChilds().get(0).getChilds().get(2);
                                                           System.out.println(xsigcon.getChilds().get(1).getChilds().get(0).getObj().toString());
                                                           String algo = xsigcon.getChilds().get(1).getChilds().get(0).getObj().toString();
                                                           System.out.println(xsigcon.getChilds().get(1).getChilds().get(1));

                                                           ASN1StreamParser p;
                                                           DEREncodable o;

                                                           // The algorithm parameters are read as an OCTET
                                                           // STRING and passed to CryptoHelper with the
                                                           // decrypted key and the algorithm OID. Parameters in
                                                           // any other form fail the cast and count as a
                                                           // failure for this key.
                                                           p = new ASN1StreamParser(BerUtils.retriveBinary(robj, xsigcon.getChilds().get(1).getChilds().get(1)));
                                                           o = p.readObject();
                                                           DEROctetString params = (DEROctetString) o.getDERObject();

                                                           OutputStream os = CryptoHelper.outputStream(fileout, keydecryptd, params.getOctets(), algo);
                                                           BerUtils.OctectString_DecryptAndSave(robj, xsigcon.getChilds().get(2), os);
                                                       }
                                            }

                                            File saveFile = new File(destinazioneContent);
                                            if (saveFile.exists())
                                            {
                                                saveFile.delete();
                                            }
                                            fsoutfile.renameTo(saveFile);
                                          }
                                          finally
                                          {
                                                // After a successful rename this file no longer
                                                // exists. After a failure it removes the partial
                                                // plaintext.
                                                if (fsoutfile.exists())
                                                {
                                                    fsoutfile.delete();
                                                }
                                                /// CHIUSURA FILE APERTO IN PARTENZA
                                                so.getObjFile().close();
                                                if (so.getTmpname() != null)
                                                {
                                                    new File(so.getTmpname()).delete();
                                                }
                                          }
                                         trovato = true;

                                    }
                                    catch (Exception ex)
                                    {
                                        // A failure with one key is logged and the scan moves on
                                        // to the next alias. trovato stays false, so the next
                                        // recipient is also tried later.
                                        Logger.getLogger(CMSUtils.class.getName()).log(Level.SEVERE, null, ex);
                                        continue;
                                    }

                                    break;
                                }
                                else
                                {
                                    // A plain private key: Bouncy Castle decrypts the
                                    // content-encryption key and gives a content stream. The
                                    // stream is written to disk after the loops end.
                                    recData = recInfo.getContentStream(privkeyKey, bcProv);
                                    trovato = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // The alias enumeration is used up by the inner loop, so it is restarted before
                // the next recipient is tried.
                aliasesEnum = storedDecrypt.aliases();
                if (trovato == false)
                {
                    count++;
                    if (count < recipients.size())
                    {
                        // The iterator is advanced only while another recipient exists, which
                        // keeps recInfo in step with count.
                        recInfo = (RecipientInformation) it.next();
                    }
                }
            }

            if (trovato == true)
            {

                // recData stays null on the provider-key path, because the content was already
                // written to "<dest>.parted" and only the rename below remains.
                if (recData != null)
                {
                    FileOutputStream fautput = new FileOutputStream(destinazione + ".parted");
                    InputStream recis = recData.getContentStream();
                    byte[] buffer = new byte[64000];
                    int r;
                    r = recis.read(buffer);
                    while (r != -1)
                    {
                        fautput.write(buffer, 0, r);
                        r = recis.read(buffer);
                    }
                    recis.close();
                    fautput.close();
                }
                fin.close();

                File saveFile = new File(destinazione);
                File sourceFile = new File(destinazione + ".parted");
                if (saveFile.exists() == true)
                {
                    saveFile.delete();
                }
                sourceFile.renameTo(saveFile);
                
            }
            else
            {
                // No key entry matched any recipient, and every attempt with a matching provider
                // key failed.
                throw new Exception("No Key For Decrypt...");
            }
        }
        catch(Throwable ex )
        {
            throw ex;
        }
    }


    /**
     * Returns the encryptedKey of the KeyTransRecipientInfo at positionEnveloped, counting from 0,
     * in the RecipientInfos SET. Returns null when the index is past the end or the structure does
     * not match. Example: position 1 returns the second recipient's key.
     */
    @SneakyThrows
    private static ASN1OctetString extractEncryptedKey(RandomAccessFile objFile, BerObjectPointer berObjectPointer, int positionEnveloped)
    {
        
        //
        // object 1.2.840.113549.1.7.3 - CMS_ENVELOPEDDATA_OID
        //
        //   contextSpecific 0
        //        sequence
        //          version v0
        //          set
        //             sequence
        //                  version v0
        //                  issuer serialnumber
        //                  sequence
        //                      algorithm oid 
        //                  parameters null
        //               octects string (encriptedkey)
        if( berObjectPointer.getChilds().size()>1 && berObjectPointer.getChilds().get(1).isCont() )
        {
            BerObjectPointer envelopedData= berObjectPointer.getChilds().get(1);
            if(envelopedData.getChilds().size()>0)
            {
                BerObjectPointer recipientInfo =  envelopedData.getChilds().get(0);
                if(recipientInfo.getTagNo() == DERTags.SEQUENCE)
                {
                    boolean trovato = false;
                    BerObjectPointer recipientInfos = null;
                    // The first untagged SET among EnvelopedData's children is RecipientInfos. A
                    // [0] originatorInfo before it is skipped because it is context-tagged.
                    for(int i = 0; i<recipientInfo.getChilds().size(); i++)
                    {
                         recipientInfos =  recipientInfo.getChilds().get(i);
                         if(recipientInfos.isCont() == false && recipientInfos.getTagNo() == DERTags.SET  ) // RecipientInfos
                         {
                               trovato = true;
                               break;
                         }
                    }

                    if(trovato == true)
                    {
                       ASN1StreamParser p = null;
                       DEREncodable o;
                       int contatore = 0;
                       KeyTransRecipientInfo recipient;
                       
                       for(BerObjectPointer bop:  recipientInfos.getChilds())
                       {

                            p = new ASN1StreamParser(BerUtils.ExtractBin(objFile, bop));
                            o = p.readObject();
                            DERObject dero=  o.getDERObject();
                            // Counting stops at the first entry that is not a plain SEQUENCE. Such
                            // an entry and all entries after it cannot be reached by index.
                            if(dero instanceof org.bouncycastle.asn1.DERSequence == false)
                            {
                                break;
                            }
                            recipient = new KeyTransRecipientInfo ((ASN1Sequence)dero);
                            if(contatore == positionEnveloped)
                            {
                                System.out.println(recipient+"");
                                return recipient.getEncryptedKey();
 
                            }
                            contatore++;
                       }

                    }

                }
            }
        }
        return null;

    }

    /**
     * Reads one attribute value from a distinguished-name string; only CN, C, O and OU are looked
     * up. The string is split on "=", ", ", "," and "/", and the pieces are read as key, value
     * pairs. Example: "CN=Test CA, O=Example, C=IT" gives [CN, Test CA, O, Example, C, IT], so CN
     * returns "Test CA". An attribute that is absent, or an unsupported rdnId, returns "".
     */
    private static String extractRdnValue(String distinguishedName, String rdnId)
    {
        String retval = "";
        String[] attrCouple = distinguishedName.split("(=|, |,|/)", -1);
        for (int x = 0; x < attrCouple.length; x = x + 2)
        {
            if (rdnId.equals("CN"))
            {
                if (attrCouple[x].equals("CN"))
                {
                    retval = attrCouple[x + 1];
                    break;
                }
            }
            else if (rdnId.equals("C"))
            {
                if (attrCouple[x].equals("C"))
                {
                    retval = attrCouple[x + 1];
                    break;
                }
            }
            else if (rdnId.equals("O"))
            {
                if (attrCouple[x].equals("O"))
                {
                    retval = attrCouple[x + 1];
                    break;
                }
            }
            else if (rdnId.equals("OU"))
            {
                if (attrCouple[x].equals("OU"))
                {
                    retval = attrCouple[x + 1];
                    break;
                }
            }
        }
        return retval;
    }                           

}
