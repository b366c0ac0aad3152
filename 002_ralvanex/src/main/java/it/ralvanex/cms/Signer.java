/*
 * Holds the verification results for one CMS signer: its SignerInfo, certificate checker, detected
 * signed-attribute flags, algorithms and verification date, plus lists of countersigners and
 * marks. Other code fills these through setters. isCades derives the CAdES profile from the
 * attribute flags; warnign combines that profile, the digest algorithm, the verification date and
 * the certificate's old-algorithm text; isValid merges the certificate check, the signature flag
 * and the certificate status. cert must be set before toString, isValid or warnign is called.
 */
package it.ralvanex.cms;

import it.ralvanex.ca.x509.X509Verify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.tsp.TSPAlgorithms;

public class Signer {
    /**
     * These raw lists are shared by reference: the getters return the live list and the setters
     * replace it without copying.
     */
    private List countersigner = new ArrayList();
    private List mark = new ArrayList();
    private SignerInfo info = null;
    private X509Verify cert = null;
    private int signer_id;
    private boolean validSignature = false;
    private boolean internal = false;
    /**
     * Empty until set; warnign compares it to TSPAlgorithms.SHA256 by exact equality.
     */
    private String digestalgo = "";
    private String encryptionalgo = "";
    private boolean contenteTypeAtt = false;
    private boolean messageDigestAtt = false;
    private boolean ssv2Att = false;
    private boolean countersig = false;
    /**
     * Must be set before warnign, which dereferences it without a null check.
     */
    private Date verdate = null;

    /**
     * Returns true when an algorithm warning applies. Example: verdate after the cut-off, isCades
     * true, digestalgo equal to TSPAlgorithms.SHA256 and an empty getOldalgorith give false; the
     * same signer with a non-empty getOldalgorith gives true whatever the date.
     */
    public boolean warnign() {
        int algorithmWarning = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            if (this.verdate.after(format.parse("2011-06-30 23:59:59"))) {
                // after the cut-off date only CAdES with SHA-256 is accepted without warning
                if (this.isCades() && digestalgo.equals(TSPAlgorithms.SHA256)) {
                    algorithmWarning = 0;
                } else {
                    algorithmWarning = 1;
                }
            }
        } catch (ParseException ex) {
            // If the literal fails to parse, the error is only logged and algorithmWarning stays
            // 0, so the certificate's old-algorithm text alone decides.
            Logger.getLogger(Signer.class.getName()).log(Level.SEVERE, null, ex);
        }
        if ((algorithmWarning == 0) && (this.getCert().getOldalgorith().equals(""))) {
            return false;
        }
        return true;
    }

    public Date getVerdate() {
        return verdate;
    }

    public void setVerdate(Date verdate) {
        this.verdate = verdate;
    }

    public boolean isCountersig() {
        return countersig;
    }

    public void setCountersig(boolean countersig) {
        this.countersig = countersig;
    }

    public boolean isContenteTypeAtt() {
        return contenteTypeAtt;
    }

    public void setContenteTypeAtt(boolean contenteTypeAtt) {
        this.contenteTypeAtt = contenteTypeAtt;
    }

    public boolean isMessageDigestAtt() {
        return messageDigestAtt;
    }

    public void setMessageDigestAtt(boolean messageDigestAtt) {
        this.messageDigestAtt = messageDigestAtt;
    }

    public boolean isSsv2Att() {
        return ssv2Att;
    }

    public void setSsv2Att(boolean ssv2Att) {
        this.ssv2Att = ssv2Att;
    }

    public String getDigestalgo() {
        return digestalgo;
    }

    public void setDigestalgo(String digesalgo) {
        this.digestalgo = digesalgo;
    }

    public String getEncryptionalgo() {
        return encryptionalgo;
    }

    public void setEncryptionalgo(String encryptionalgo) {
        this.encryptionalgo = encryptionalgo;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public boolean isValidsignature() {
        return validSignature;
    }

    public void setValidsignature(boolean validsignature) {
        this.validSignature = validsignature;
    }

    public List getMark() {
        return mark;
    }

    public void setMark(List mark) {
        this.mark = mark;
    }

    public int getSigner_id() {
        return signer_id;
    }

    public void setSigner_id(int signer_id) {
        this.signer_id = signer_id;
    }

    public X509Verify getCert() {
        return cert;
    }

    public void setCert(X509Verify cert) {
        this.cert = cert;
    }

    public SignerInfo getInfo() {
        return info;
    }

    public void setInfo(SignerInfo info) {
        this.info = info;
    }

    public boolean isCades() {
        // Needs both the message-digest and ssv2Att flags, plus either the content-type flag or
        // countersig. For example, a countersigner with messageDigestAtt, ssv2Att and countersig
        // true but no content type still counts as CAdES.
        if ((this.messageDigestAtt == true) && ((this.contenteTypeAtt == true) || (this.countersig == true))
                && (this.ssv2Att == true)) {
            return true;
        } else {
            return false;
        }
    }

    public List getCountersigner() {
        return countersigner;
    }

    public void setCountersigner(List countersigner) {
        this.countersigner = countersigner;
    }

    @Override
    public final String toString() {
        // Returns the certificate's text, which isValid compares against a fixed name; throws
        // NullPointerException if cert is unset.
        return this.cert.toString();
    }

    /**
     * The signature is valid only if the certificate passes, the signature verified, and the
     * certificate status is zero or negative. CERT_STATUS_SUSPEND (6) and any other positive status
     * give the same false result.
     */
    public boolean isValid() {

        boolean ret = false;
        // This is an exact, case-sensitive match on the certificate text. Only this name is
        // checked in the TSA scope; every other signer in the signature scope.
        if (this.toString().equals("Ufficio Sicurezza")) {
            ret = this.getCert().isValid(X509Verify.CERT_SCOPE_TSA);
        } else {
            ret = this.getCert().isValid(X509Verify.CERT_SCOPE_SIGNATURE);
        }
        // The non-short-circuit & still reads the stored signature flag after a certificate
        // failure; either result being false makes ret false.
        ret = ret & this.isValidsignature();
        // The status checks run last and can only turn ret to false, never back to true.
        if (getCert().getCertstatus() == X509Verify.CERT_STATUS_SUSPEND) {
            ret = false;
        } else if (getCert().getCertstatus() > 0) {
            ret = false;
        }
        return ret;
    }
}
