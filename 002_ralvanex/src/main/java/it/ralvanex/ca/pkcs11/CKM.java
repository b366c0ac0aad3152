package it.ralvanex.ca.pkcs11;

import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * PKCS#11 CK_MECHANISM without parameter, e.g. new CKM(1) for CKM_RSA_PKCS. PKCS#11 structures
 * are packed on Windows.
 */
@Structure.FieldOrder({"mechanism", "pParameter", "ulParameterLen"})
public class CKM extends Structure {

    public NativeLong mechanism;
    public Pointer pParameter;
    public NativeLong ulParameterLen = new NativeLong(0);

    public CKM(int mechanism) {
        super(Platform.isWindows() ? ALIGN_NONE : ALIGN_DEFAULT);
        this.mechanism = new NativeLong(mechanism);
    }
}
