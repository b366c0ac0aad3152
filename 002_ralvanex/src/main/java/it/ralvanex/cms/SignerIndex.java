package it.ralvanex.cms;

import it.ralvanex.ca.ber.BerObjectPointer;

/**
 * Search state while walking signers and countersigners: the last signer id counted and, once
 * found, the SignerInfo node looked for.
 */
public class SignerIndex {
    private int index = 0;
    private BerObjectPointer signer = null;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public BerObjectPointer getSigner() {
        return signer;
    }

    public void setSigner(BerObjectPointer signer) {
        this.signer = signer;
    }
}
