package it.ralvanex.ca.tsd;

import it.ralvanex.ca.x509.X509Verify;
import it.ralvanex.cms.Signer;

import org.bouncycastle.tsp.TimeStampToken;

/**
 * Result of checking one timestamp token: the token, the imprint algorithm OID as text, and a
 * Signer holding the certificate check and the signature outcome.
 */
public class MarkVerify {

    private Signer signer;
    private TimeStampToken token = null;
    private boolean internal = false;
    private String imprintAlgo;

    /**
     * @return the imprintalgo
     */
    public String getImprintalgo() {
        return imprintAlgo;
    }

    /**
     * @param imprintalgo the imprintalgo to set
     */
    public void setImprintalgo(String imprintalgo) {
        this.imprintAlgo = imprintalgo;
    }

    /**
     * @return the internal
     */
    public boolean isInternal() {
        return internal;
    }

    /**
     * @param internal the internal to set
     */
    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    /**
     * @return the signer
     */
    public Signer getSigner() {
        return signer;
    }

    /**
     * @param signer the signer to set
     */
    public void setSigner(Signer signer) {
        this.signer = signer;
    }

    /**
     * @return the token
     */
    public TimeStampToken getToken() {
        return token;
    }

    /**
     * @param token the token to set
     */
    public void setToken(TimeStampToken token) {
        this.token = token;
    }

    @Override
    public final String toString() {
        // Throws NullPointerException until a signer is set.
        return this.signer.toString();
    }

    public boolean isValid() {
        // True only when both the certificate check and the signature flag pass; without a signer
        // this throws NullPointerException.
        if (getSigner().getCert().isValid(X509Verify.CERT_SCOPE_TSA) && getSigner().isValidsignature()) {
            return true;
        } else {
            return false;
        }
    }
}
