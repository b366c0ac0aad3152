/*
 * Mirrors the native CK_TOKEN_INFO layout field by field, so GetTokenInfo can pass it and JNA
 * fills it in place; the array sizes and the field order fix every later offset.
 */
package it.ralvanex.ca.pkcs11;

import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

/**
 * PKCS#11 CK_TOKEN_INFO, filled by CE.GetTokenInfo. Text fields are blank padded, not
 * NUL-terminated; the two CK_VERSIONs are kept as their two bytes.
 */
@Structure.FieldOrder({"label", "manufacturerID", "model", "serialNumber", "flags", "ulMaxSessionCount",
    "ulSessionCount", "ulMaxRwSessionCount", "ulRwSessionCount", "ulMaxPinLen", "ulMinPinLen",
    "ulTotalPublicMemory", "ulFreePublicMemory", "ulTotalPrivateMemory", "ulFreePrivateMemory",
    "hardwareVersion", "firmwareVersion", "utcTime"})
public class CK_TOKEN_INFO extends Structure {

    // Fixed-size arrays are laid inline, as the C char arrays are, so changing a size shifts every
    // field after it.
    public byte[] label = new byte[32];
    public byte[] manufacturerID = new byte[32];
    public byte[] model = new byte[16];
    public byte[] serialNumber = new byte[16];
    // CK_ULONG fields are NativeLong, so their size follows the platform's C long.
    public NativeLong flags;
    public NativeLong ulMaxSessionCount;
    public NativeLong ulSessionCount;
    public NativeLong ulMaxRwSessionCount;
    public NativeLong ulRwSessionCount;
    public NativeLong ulMaxPinLen;
    public NativeLong ulMinPinLen;
    public NativeLong ulTotalPublicMemory;
    public NativeLong ulFreePublicMemory;
    public NativeLong ulTotalPrivateMemory;
    public NativeLong ulFreePrivateMemory;
    public byte[] hardwareVersion = new byte[2];
    public byte[] firmwareVersion = new byte[2];
    public byte[] utcTime = new byte[16];
}
