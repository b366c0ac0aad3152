package it.ralvanex.ca.pkcs11;

/**
 * A PKCS#11 call returned a CK_RV other than CKR_OK.
 */
public class CKRException extends RuntimeException {

    public CKRException(String function, long ckr) {
        super(function + " returned CKR 0x" + Long.toHexString(ckr));
    }
}
