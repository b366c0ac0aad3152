package it.ralvanex.ca.pkcs11;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

/**
 * One PKCS#11 attribute (CK_ATTRIBUTE) of a template: type, value buffer and its length. An
 * Integer value is a CK_ULONG, a String its bytes. For GetAttributeValue, leave pValue null to
 * get the length in ulValueLen, then set pValue to a Memory of that length.
 */
public class CKA {

    public int type;
    public Pointer pValue;
    public int ulValueLen;

    public CKA(int type) {
        this.type = type;
    }

    public CKA(int type, Object value) {
        this.type = type;
        if (value instanceof Integer) {
            pValue = new Memory(NativeLong.SIZE);
            pValue.setNativeLong(0, new NativeLong(((Integer) value).longValue()));
            ulValueLen = NativeLong.SIZE;
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes();
            pValue = new Memory(Math.max(1, bytes.length));
            pValue.write(0, bytes, 0, bytes.length);
            ulValueLen = bytes.length;
        } else {
            throw new IllegalArgumentException("CKA value must be Integer or String: " + value);
        }
    }

    public byte[] getValue() {
        return pValue == null ? null : pValue.getByteArray(0, ulValueLen);
    }

    public String getValueStr() {
        return pValue == null ? null : new String(getValue());
    }
}
