package it.ralvanex.ca.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.asn1.x509.qualified.RFC3739QCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.SemanticsInformation;

/**
 * Classe (bean) di verifica certificati.
 */
public class X509Verify
{

    private X509Verify root = null;
    private X509Certificate cert;
    private boolean validRoot;
    private boolean validSign;
    private boolean validTime;
    private int certStatus;
    private int crlStatus;
    private int ocspStatus;
    private String publicAlias;

    /* costanti x ambito attributi */
    public static final int CERT_SCOPE_TSA = 0;
    public static final int CERT_SCOPE_SIGNATURE = 1;
    /* Codici di stato */
    public static final int CERT_STATUS_OCSP_SIGNERROR = -6; // Firma Ocsp Errata
    public static final int CERT_STATUS_CRL_SIGNERROR = -5; // Firma Crl Errata
    public static final int CERT_STATUS_CRL_EXPIRED = -4; // Crl Scaduta
    public static final int CERT_STATUS_NETWORK_ERROR = -3; // Errore di rete
    public static final int CERT_STATUS_EXTENSION_NOTFOUND = -2; // Estensione non trovata
    public static final int CERT_STATUS_UNKNOW = -1; // Stato sconosciuto
    public static final int CERT_STATUS_OK = 0;
    public static final int CERT_STATUS_REVOKED = 1; // Certificato sospeso o revocato
    public static final int CERT_STATUS_SUSPEND = 6; // Certificato sospeso

    private HashMap attrs = new HashMap(); //Attributi X509 in formato chiave valore
    private List keyUsages = new ArrayList();
    private List userNotices = new ArrayList();
    private List policies = new ArrayList();

    public String getOldalgorith() {
        return oldAlgorithm;
    }

    public void setOldalgorith(String oldalgorith) {
        this.oldAlgorithm = oldalgorith;
    }

    public List getPolicies() {
        return policies;
    }

    public void setPolicies(List policies) {
        this.policies = policies;
    }

    public List getUsernotices() {
        return userNotices;
    }

    public void setUsernotices(List usernotices) {
        this.userNotices = usernotices;
    }

    public X509Verify getRoot() {
        return root;
    }

    public void setRoot(X509Verify root) {
        this.root = root;
    }
    /**
     * Stays empty unless the constructor flagged the signature algorithm.
     */
    private String oldAlgorithm = "";

    public X509Verify(X509Certificate xcert) throws IOException {

        // All validity flags start false and the certificate and CRL statuses start unknown. Only
        // the setters change them later, so callers must set them before relying on isValid or
        // isQualified.
        certStatus = CERT_STATUS_UNKNOW;
        crlStatus = CERT_STATUS_UNKNOW;
        validRoot = false;
        validSign = false;
        validTime = false;
        cert = xcert;
        // This must run after cert is assigned, because it reads the subject DN and key usage bits
        // from it.
        this.doExtractAttrs();

        // Every value below is only printed. IOException from decoding is logged, and construction
        // continues.
        try {
            DERObject obj = getExtensionObject(X509Extensions.QCStatements.getId());
            System.out.println(obj);
            System.out.println("Authorities" + getQcStatementAuthorities());
            System.out.println("Limit" + getQcStatementValueLimit());
            System.out.println("SSCD" + isSSCD());
            System.out.println("Compliance" + isComplians());
            System.out.println("Retention " + getQcStatementRetention());
            System.out.println("Policy1 " + getCertificatePolicyId(0));
            System.out.println("Policy1 " + getCertificatePolicyId(1));
            System.out.println("Policy1 " + getCertificatePolicyId(2));
        } catch (IOException ex) {
            Logger.getLogger(X509Verify.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Estrae Le policies */
        try {
            DERObject obj = getExtensionObject(X509Extensions.CertificatePolicies.getId());
            if (obj != null) {
                // The already decoded object is re-encoded and read again as a sequence, one
                // PolicyInformation per element. Identifiers are added in certificate order.
                ASN1Sequence asnSeq = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(obj.getDEREncoded())).readObject();
                for (int i = 0; i < asnSeq.size(); ++i) {
                    PolicyInformation polInfo = new PolicyInformation((ASN1Sequence) asnSeq.getObjectAt(i));
                    policies.add(polInfo.getPolicyIdentifier().getId());
                    // Qualifiers that are not sequences, or whose first element is a different
                    // qualifier id, are skipped without error.
                    for (int j = 0; j < polInfo.getPolicyQualifiers().size(); j++) {
                        DEREncodable en = polInfo.getPolicyQualifiers().getObjectAt(j);
                        if (en instanceof ASN1Sequence) {
                            DEREncodable ident = ((ASN1Sequence) en).getObjectAt(0);
                            if (ident.toString().equals(PolicyQualifierId.id_qt_unotice.getId())) // se è user notice prendi identificatore explicit
                            {
                                UserNotice notice = new UserNotice((ASN1Sequence) ((ASN1Sequence) en).getObjectAt(1));
                                userNotices.add(notice.getExplicitText().getString());
                                System.out.println(notice.getExplicitText().getString());
                            }

                        }

                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(X509Verify.class.getName()).log(Level.SEVERE, null, ex);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            // An algorithm OID is recorded only when two things hold: the signature algorithm is
            // not sha256WithRSAEncryption, and notBefore is after the cutoff. In every other case
            // oldAlgorithm keeps its initial empty value.
            if (!cert.getSigAlgOID().equals(
                    PKCSObjectIdentifiers.sha256WithRSAEncryption.getId())) {
                Date notBefore = cert.getNotBefore();
                Date targetDate = formatter.parse("2010-08-30 23:59:59"); // Certificati firmati con sha2 (1.2.840.113549.1.1.11 in poi)
                if (notBefore.after(targetDate)) {
                    oldAlgorithm = cert.getSigAlgOID();
                    Logger.getLogger(X509Verify.class.getName()).log(Level.INFO, "Old algorith" + oldAlgorithm);
                }
            }
        } catch (ParseException ex) {
            Logger.getLogger(X509Verify.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    // Return a valid String Oid or null value if oid not found
    public String getCertificatePolicyId(int num) throws IOException {
        byte[] bytes = cert.getExtensionValue(X509Extensions.CertificatePolicies.getId());
        if (bytes == null) {
            return null;
        }
        // This is the same two-step unwrap as getExtensionObject: the outer octet string first,
        // then the CertificatePolicies sequence inside it.
        DEROctetString oct = (DEROctetString) (new ASN1InputStream(new ByteArrayInputStream(bytes)).readObject());
        ASN1Sequence s = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();
        // num is zero-based. With two policies, num 0 and 1 return identifiers and num 2 returns
        // null.
        if (s.size() < num + 1) // Controllo se è stata raggiunta la posizione desiderata
        { return null; }
        PolicyInformation polInfo = new PolicyInformation((ASN1Sequence) s.getObjectAt(num));
        return polInfo.getPolicyIdentifier().getId();
    }

    /**
     * This indicates whether or not this certificate has the QcStatements
     * extension indicating that this is a qualified certificate.
     *
     * @return True if this certificate has QcStatements.
     * @throws IOException on failure to decode
     */
    public boolean hasQcStatement() throws IOException {
        DERObject obj = getExtensionObject(X509Extensions.QCStatements.getId());

        if (obj == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns the statement identifiers (OID strings) found in the
     * QcStatements extension, or an empty collection if the extension is
     * missing.
     *
     * @return a List of QCStatement OID strings.
     * @see QCStatement
     */
    public Collection getQcStatementIds() throws IOException {
        ArrayList result = new ArrayList();

        DERObject obj = getExtensionObject(X509Extensions.QCStatements.getId());

        if (obj == null) {
            return result;
        }

        ASN1Sequence seq = (ASN1Sequence) obj;

        // Statements without an identifier are skipped. An absent extension gives an empty list,
        // not null.
        for (int i = 0; i < seq.size(); i++) {
            QCStatement stm = QCStatement.getInstance(seq.getObjectAt(i));

            DERObjectIdentifier oid = stm.getStatementId();

            if (oid != null) {
                result.add(oid.getId());
            }
        }
        return result;
    }

    /**
     * Check if certificate contains SSCD QcStatement
     *
     * @return true if the SSCD QcStatement is present
     */
    public boolean isSSCD() {
        boolean result = false;
        try {
            // The loop stops at the first match. A decoding error is logged and the method returns
            // false.
            for (Iterator it = getQcStatementIds().iterator(); !result && it.hasNext();) {
                String oid = (String) it.next();
                if (oid.equals(ETSIQCObjectIdentifiers.id_etsi_qcs_QcSSCD.getId())) {
                    result = true;
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(X509Verify.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    public boolean isComplians() {
        boolean result = false;
        try {
            // The check stops at the first QcCompliance match, and a decoding error returns false.
            for (Iterator it = getQcStatementIds().iterator(); !result && it.hasNext();) {
                String oid = (String) it.next();
                if (oid.equals(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance.getId())) {
                    result = true;
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(X509Verify.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Returns the retention period from the certificate extensions.
     *
     * This is calculated form QCP v2 ETSI - QCStatements
     * ETSIQCObjectIdentifiers.id_etsi_qcs_RetentionPeriod.
     *
     * @return the period in years, or null if not available.
     *
     * @see QCStatement#getStatementInfo()
     * @see ETSIQCObjectIdentifiers#id_etsi_qcs_RetentionPeriod
     */
    public String getQcStatementRetention() throws IOException {
        DERObject obj = getExtensionObject(X509Extensions.QCStatements.getId());

        if (obj == null) {
            return null;
        }

        ASN1Sequence seq = (ASN1Sequence) obj;
        DERInteger retensionPeriod = null;
        for (int i = 0; i < seq.size(); i++) {
            QCStatement stm = QCStatement.getInstance(seq.getObjectAt(i));

            DERObjectIdentifier oid = stm.getStatementId();

            // The first RetentionPeriod statement with a non-null info is used, and any later ones
            // are ignored.
            if (oid != null && oid.equals(ETSIQCObjectIdentifiers.id_etsi_qcs_RetentionPeriod)) {
                ASN1Encodable info = stm.getStatementInfo();

                if (info != null) {
                    retensionPeriod = DERInteger.getInstance(info);
                    break;
                }
            }
        }
        if (retensionPeriod == null) {
            return null;
        }
        // The integer is returned as a decimal string, for example "10".
        return "" + retensionPeriod.getValue();

    }

    /**
     * This gets the limit on monetary value which is the QcStatement that
     * defines the monetary limit for transactions which apply to this
     * certificate.
     *
     * The returned value is the amount * 10^exponent of {@link
     * MonetaryValue#getAmount()} in
     * {@link MonetaryValue#getExponent()} and the {@link MonetaryValue#getCurrency()} name
     * or null
     *
     * @return A string containing the value and Currency name of monetary value
     * of the certificate or null.
     * @throws IOException on failure to decode
     */
    public String getQcStatementValueLimit() throws IOException {
        String result = null;
        DERObject obj = getExtensionObject(X509Extensions.QCStatements.getId());

        if (obj == null) {
            return null;
        }

        ASN1Sequence seq = (ASN1Sequence) obj;
        MonetaryValue limit = null;
        for (int i = 0; i < seq.size(); i++) {
            QCStatement stm = QCStatement.getInstance(seq.getObjectAt(i));

            DERObjectIdentifier oid = stm.getStatementId();

            // As with retention, only the first LimitValue statement with info is read.
            if (oid != null && oid.equals(ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue)) {
                ASN1Encodable info = stm.getStatementInfo();

                if (info != null) {
                    limit = MonetaryValue.getInstance(info);
                    break;
                }
            }
        }
        if (limit != null) {
            BigInteger amount = limit.getAmount();
            BigInteger exp = limit.getExponent();

            long value = -1;
            // 10^18 e' la massima potenza di 10 rappresentabile in un long
            if (exp.signum() < 0 || exp.compareTo(BigInteger.valueOf(18)) > 0) {
                Logger.getLogger(X509Verify.class.getName()).log(Level.SEVERE, "ETSI LimitValue exponent out of range.");
            } else {
                // For example, amount 5 with exponent 3 gives 5 * 1000 = 5000, which is returned
                // as "5000 EUR" when the currency is EUR.
                value = amount.longValue() * BigInteger.valueOf(10).pow(exp.intValue()).longValue();

                if (value < 0) {
                    Logger.getLogger(X509Verify.class.getName()).log(Level.SEVERE, "ETSI LimitValue amount is < 0.");
                }
            }

            String value_currency = limit.getCurrency().getAlphabetic();
            if (value_currency == null) {
                Logger.getLogger(X509Verify.class.getName()).log(Level.SEVERE, "ETSI LimitValue amount is null");
            }
            // A string is returned only when the amount is non-negative and the currency has an
            // alphabetic code. Otherwise the method returns null after logging.
            if (value >= 0 && value_currency != null) {
                result = value + " " + value_currency;

            }


        }

        return result;
    }

    /**
     * Gets the PKIX QCSyntax QCCs declaration for the peculiar authorities that
     * recognize the QCs.
     *
     * These PKIX QCSyntax QCCs declaration extends so called to PKIX QCs
     * (Qualified Certificates Profile) and inserted in QcStatements.
     *
     * QC (ETSI and PKIX) is a special PKIX CERTIFICATE that provides additional
     * fields and keys to identify subscriberes and also has semantic attributes
     * that allow to weaken the use of this certificate. QC are used in
     * non-repudiation field and have additional features (as QSCD - Quality
     * Signature Creation Device) and exclusive attributes ( monetary value of
     * operation,...)<br> This feature is very important to build a PKI of
     * Public CAs.
     *
     *
     * @return A comma-separated list of PKIX QCSyntax QCC authorities, or null.
     * @throws IOException on failure to decode the extension
     * @see SemanticsInformation
     */
    public String getQcStatementAuthorities() throws IOException {
        String result = null;
        // scan the extensions
        DERObject obj = getExtensionObject(X509Extensions.QCStatements.getId());
        if (obj == null) {
            return null;
        }
        ASN1Sequence seq = (ASN1Sequence) obj;
        SemanticsInformation inf = null;
        for (int i = 0; i < seq.size(); i++) {
            QCStatement stm = QCStatement.getInstance(seq.getObjectAt(i));
            DERObjectIdentifier oid = stm.getStatementId();
            // Both PKIX QCSyntax versions are accepted. The first matching statement with a
            // non-null info is used.
            if (oid != null && (oid.equals(RFC3739QCObjectIdentifiers.id_qcs_pkixQCSyntax_v1)
                    || oid.equals(RFC3739QCObjectIdentifiers.id_qcs_pkixQCSyntax_v2))) {
                ASN1Encodable info = stm.getStatementInfo();
                if (info != null) {
                    inf = SemanticsInformation.getInstance(info);
                    break;
                }
            }
        }
        if (inf != null) {
            // A SemanticsInformation without registration authorities returns null rather than an
            // empty string.
            GeneralName[] names = inf.getNameRegistrationAuthorities();
            if (names == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            for (int k = 0; k < names.length; k++) {
                GeneralName n = names[k];
                // A separator is written before every name after the first, so authorities keep
                // their certificate order.
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                // Names of unsupported tags add no text of their own.
                String s = getGeneralNameString(n.getTagNo(), n.getName());
                if (s != null) {
                    sb.append(s);
                }
            }
            if (sb.length() > 0) {
                result = sb.toString();
            }
        }
        return result;
    }

    /**
     * Get GeneralName String from DERObject
     *
     * @param tagNo the GeneralName tag number
     * @param enc the GeneralName value
     * @return a "type=value" string, or null for unsupported tags
     */
    public static String getGeneralNameString(int tagNo, DEREncodable enc) throws IOException {
        StringBuffer sb = new StringBuffer();
        String result = null;
        byte[] upnbytes;
        ASN1Sequence seqSan;

        switch (tagNo) {
            case GeneralName.uniformResourceIdentifier: {
                String s = DERIA5String.getInstance(enc).getString();

                sb.append("uniformResourceIdentifier=");
                sb.append(s);
                result = sb.toString();
                break;
            }
            case GeneralName.dNSName: {
                String s = DERIA5String.getInstance(enc).getString();

                sb.append("dNSName=");
                sb.append(s);
                result = sb.toString();
                break;
            }
            case GeneralName.rfc822Name: {
                String s = DERIA5String.getInstance(enc).getString();
                sb.append("rfc822name=");
                sb.append(s);
                result = sb.toString();
                break;
            }
            case GeneralName.iPAddress: {
                ASN1OctetString oct = ASN1OctetString.getInstance(enc);

                String s = "Errore non implementato";
                sb.append("iPAddress=");
                sb.append(s);
                result = sb.toString();
                break;
            }
            // An otherName is a sequence of a type OID followed by a tagged value. Only the UPN
            // type is converted; any other type yields null.
            case GeneralName.otherName: {
                upnbytes = enc.getDERObject().getEncoded();
                ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(upnbytes));
                seqSan = ASN1Sequence.getInstance(in.readObject());
                String upn = null;
                if (seqSan != null) // prendi la prima voce che e' tipo stringa
                {
                    DERObjectIdentifier id = DERObjectIdentifier.getInstance(seqSan.getObjectAt(0));
                    if (id.getId().equals("1.3.6.1.4.1.311.20.2.3")) // e' il tipo upn, prendi la stringa di valore e appendi
                    {
                        // The value is held in an explicit tag, so the UTF8String is taken from
                        // inside it.
                        ASN1TaggedObject tagged = (ASN1TaggedObject) seqSan.getObjectAt(1);
                        DERUTF8String utf8 = DERUTF8String.getInstance(tagged.getObject());
                        upn = utf8.getString();
                    }
                }
                if (upn != null) {
                    result = "upn=" + upn;
                }
                break;
            }
            default:
                break;
        }
        return result;

    }

    /**
     * get extension by oid in octet string and got sequence
     *
     * @param oid the extension OID
     * @return the decoded extension content, or null if missing
     */
    private DERObject getExtensionObject(String oid) throws IOException {
        // When cert is null, every QcStatement lookup behaves as if the extension were absent.
        if (cert == null) {
            return null;
        }
        byte[] bytes = cert.getExtensionValue(oid);
        if (bytes == null) {
            return null;
        }
        // getExtensionValue returns the extension wrapped in a DER OCTET STRING. The first read
        // unwraps that octet string and the second decodes the extension content itself. Returning
        // after one read would give callers the wrapper, and their casts to ASN1Sequence would
        // fail.
        ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(bytes));
        ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
        aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));
        return aIn.readObject();
    }

    public HashMap getAttrs() {
        return attrs;
    }

    public void setAttrs(HashMap attrs) {
        this.attrs = attrs;
    }

    public List getKeyusage() {
        return keyUsages;
    }

    public void setKeyusage(List keyUsages) {
        this.keyUsages = keyUsages;
    }

    public String getPublicAlias() {
        return publicAlias;
    }

    public void setPublicAlias(String publicAlias) {
        this.publicAlias = publicAlias;
    }

    public int getCrlstatus() {
        return this.crlStatus;
    }

    public void setCrlstatus(int crlstatus) {
        this.crlStatus = crlstatus;
    }

    public int getOcspstatus() {
        return this.ocspStatus;
    }

    public void setOcspstatus(int ocspstatus) {
        this.ocspStatus = ocspstatus;
    }

    public boolean isValidtime() {
        return this.validTime;
    }

    public void setValidtime(boolean validtime) {
        this.validTime = validtime;
    }

    public int getCertstatus() {
        return this.certStatus;
    }

    public void setCertstatus(int certstatus) {
        this.certStatus = certstatus;
    }

    public X509Certificate getCert() {
        return this.cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    public boolean isValidroot() {
        return this.validRoot;
    }

    public void setValidroot(boolean validRoot) {
        this.validRoot = validRoot;
    }

    public boolean isValidsign() {
        return this.validSign;
    }

    public void setValidsign(boolean validSign) {
        this.validSign = validSign;
    }

    @Override
    public final String toString() {
        // For certificates with nonRepudiation, PSEUDONYM is preferred, then GIVENNAME plus
        // SURNAME, then CN. The result is null when the chosen key is missing from attrs.
        if (hasKeyUsage(1)) {
            if (attrs.get("PSEUDONYM") != null) {
                return (String) attrs.get("PSEUDONYM");
            } else {
                if (attrs.get("GIVENNAME") != null && attrs.get("SURNAME") != null) {
                    return ((String) attrs.get("GIVENNAME")).concat(" ").concat((String) attrs.get("SURNAME"));
                } else {
                    return (String) attrs.get("CN");
                }
            }
        } else {
            return (String) attrs.get("CN");
        }
    }

    /**
     * Qualified means nonRepudiation (bit 1) is the only key usage bit set, the QcCompliance
     * statement is present, and validRoot has been set true.
     */
    public boolean isQualified() {
        boolean readyforqualifiedsignature = true;

        // check keyUsage

        if (!(hasKeyUsage(1))) {
            readyforqualifiedsignature = false;
        }
        if ((hasKeyUsage(0))) {
            readyforqualifiedsignature = false;
        }
        if ((hasKeyUsage(2))) {
            readyforqualifiedsignature = false;
        }
        if ((hasKeyUsage(3))) {
            readyforqualifiedsignature = false;
        }
        if ((hasKeyUsage(4))) {
            readyforqualifiedsignature = false;
        }
        if ((hasKeyUsage(5))) {
            readyforqualifiedsignature = false;
        }
        if ((hasKeyUsage(6))) {
            readyforqualifiedsignature = false;
        }
        if ((hasKeyUsage(7))) {
            readyforqualifiedsignature = false;
        }
        if ((hasKeyUsage(8))) {
            readyforqualifiedsignature = false;
        }
        //check ETSI complience
        if (readyforqualifiedsignature && !isComplians()) {
            readyforqualifiedsignature = false;
        }

        if (!isValidroot()) {
            readyforqualifiedsignature = false;
        }

        return readyforqualifiedsignature;
    }

    /**
     * Any scope other than CERT_SCOPE_TSA is treated as a signature scope. TSA requires a valid
     * root, while signature requires QcCompliance instead.
     */
    public boolean isValid(int scope) {
        if (scope == CERT_SCOPE_TSA) {
            return (isValidtime() && isValidroot() && isValidsign());
        } else {
            return (isValidtime() && isComplians() && isValidsign());
        }

    }

    /**
     * getKeyUsage returns null when the certificate has no keyUsage extension. That case, and any
     * index past the array, count as not set.
     */
    private boolean hasKeyUsage(int index) {
        boolean[] usage = cert.getKeyUsage();
        return usage != null && index < usage.length && usage[index];
    }

    /**
     * Splits the subject DN on commas into upper-cased, trimmed keys. A later component with the
     * same key overwrites an earlier one. If the DN has no comma, attrs stays empty.
     */
    private void doExtractAttrs() {
        String name = cert.getSubjectDN().getName();
        if (name.indexOf(",") != -1) {
            String[] comps = name.split(",");
            this.attrs.clear();
            for (int i = 0; i < comps.length; i++) {
                if (comps[i].indexOf("=") != -1) {
                    System.out.println("Nome " + comps[i]);
                    String[] couple = comps[i].split("=");
                    attrs.put(couple[0].toUpperCase().trim(), couple[1].trim());
                }
            }
        }

        // Carica key usage
        if (hasKeyUsage(0)) {
            keyUsages.add("digitalSignature");
        }
        if (hasKeyUsage(1)) {
            keyUsages.add("nonRepudiation");
        }
        if (hasKeyUsage(2)) {
            keyUsages.add("keyEncipherment");
        }
        if (hasKeyUsage(3)) {
            keyUsages.add("dataEncipherment");
        }
        if (hasKeyUsage(4)) {
            keyUsages.add("keyAgreement");
        }
        if (hasKeyUsage(5)) {
            keyUsages.add("keyCertSign");
        }
        if (hasKeyUsage(6)) {
            keyUsages.add("cRLSign");
        }
        if (hasKeyUsage(7)) {
            keyUsages.add("encipherOnly");
        }
        if (hasKeyUsage(8)) {
            keyUsages.add("decipherOnly");
        }
    }


}
