/*
 * Turns the generic invoke of C into typed PKCS#11 calls: every method converts int handles and
 * lengths with ul and goes through call, which throws CKRException on any CK_RV but 0.
 * GetSlotList, Decrypt and Sign return a variable amount, so they ask twice, first for the size
 * and then for the data. Templates are copied into a contiguous Attribute array, and lengths are
 * copied back after GetAttributeValue. Initialize must come first, and FindObjectsInit,
 * FindObjects and FindObjectsFinal go in that order on one session.
 */
package it.ralvanex.ca.pkcs11;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

import java.util.Arrays;

/**
 * PKCS#11 calls of one library (C) with Java types: slot, session and object handles are int,
 * passed on as CK_ULONG. Any CK_RV but CKR_OK throws CKRException.
 */
public class CE {

    private final C c;

    public CE(C c) {
        this.c = c;
    }

    public void Initialize() {
        // The cast passes one null argument, pInitArgs, instead of a null varargs array.
        call("C_Initialize", (Object) null);
    }

    public void Finalize() {
        call("C_Finalize", (Object) null);
    }

    public int[] GetSlotList(boolean tokenPresent) {
        byte present = (byte) (tokenPresent ? 1 : 0);
        NativeLongByReference count = new NativeLongByReference(new NativeLong(0));
        // First pass: a null list makes the library write only the slot count.
        call("C_GetSlotList", present, null, count);
        // JNA cannot allocate a Memory of size zero, so the no-slot case ends here.
        if (count.getValue().intValue() == 0) {
            return new int[0];
        }
        // One CK_ULONG per slot: 3 slots take 24 bytes where a C long is 8 bytes, and 12 bytes
        // where it is 4.
        Memory slots = new Memory(count.getValue().longValue() * NativeLong.SIZE);
        // The library overwrites count with the number of slots it wrote.
        call("C_GetSlotList", present, slots, count);
        return handles(slots, count);
    }

    public CK_TOKEN_INFO GetTokenInfo(int slotID) {
        CK_TOKEN_INFO info = new CK_TOKEN_INFO();
        call("C_GetTokenInfo", ul(slotID), info);
        return info;
    }

    public int OpenSession(int slotID, int flags, Pointer pApplication, Pointer notify) {
        NativeLongByReference session = new NativeLongByReference();
        call("C_OpenSession", ul(slotID), ul(flags), pApplication, notify, session);
        // Handles above 0x7FFFFFFF come back negative, and ul masks them again: -1 is sent as
        // 0xFFFFFFFF.
        return session.getValue().intValue();
    }

    public void CloseSession(int session) {
        call("C_CloseSession", ul(session));
    }

    public void Login(int session, int userType, byte[] pin) {
        // The length comes from the array, so the PIN needs no terminator.
        call("C_Login", ul(session), ul(userType), pin, ul(pin.length));
    }

    public void SetPIN(int session, byte[] oldPin, byte[] newPin) {
        call("C_SetPIN", ul(session), oldPin, ul(oldPin.length), newPin, ul(newPin.length));
    }

    public void InitPIN(int session, byte[] pin) {
        call("C_InitPIN", ul(session), pin, ul(pin.length));
    }

    public void FindObjectsInit(int session, CKA[] template) {
        call("C_FindObjectsInit", ul(session), attributes(template), ul(template.length));
    }

    public int[] FindObjects(int session, int maxObjects) {
        // Room for maxObjects handles; count gets how many were found, 0 once none are left.
        Memory objects = new Memory((long) maxObjects * NativeLong.SIZE);
        NativeLongByReference count = new NativeLongByReference();
        call("C_FindObjects", ul(session), objects, ul(maxObjects), count);
        return handles(objects, count);
    }

    public void FindObjectsFinal(int session) {
        call("C_FindObjectsFinal", ul(session));
    }

    /**
     * Fills ulValueLen of each attribute, and its value where pValue is set.
     */
    public void GetAttributeValue(int session, int object, CKA[] template) {
        // JNA passes the array as one block, which the library reads as CK_ATTRIBUTE[]; values are
        // written straight into the caller's pValue buffers.
        Attribute[] attrs = attributes(template);
        call("C_GetAttributeValue", ul(session), ul(object), attrs, ul(template.length));
        // Lengths are copied back only on CKR_OK, because call throws first otherwise.
        for (int i = 0; i < template.length; i++) {
            template[i].ulValueLen = attrs[i].ulValueLen.intValue();
        }
    }

    public byte[] Decrypt(int session, CKM mechanism, int key, byte[] encrypted) {
        call("C_DecryptInit", ul(session), mechanism, ul(key));
        return output("C_Decrypt", session, encrypted);
    }

    public byte[] Sign(int session, CKM mechanism, int key, byte[] data) {
        call("C_SignInit", ul(session), mechanism, ul(key));
        return output("C_Sign", session, data);
    }

    /** A single-part operation: asked once for the output's length, then for the output. */
    private byte[] output(String function, int session, byte[] input) {
        NativeLongByReference len = new NativeLongByReference(new NativeLong(0));
        // First pass: a null output buffer makes the library write only the needed length.
        call(function, ul(session), input, ul(input.length), null, len);
        byte[] output = new byte[len.getValue().intValue()];
        call(function, ul(session), input, ul(input.length), output, len);
        // The second call can lower len. If 256 bytes were asked for an RSA decryption that yields
        // 32, the copy trims the result to 32 bytes.
        return Arrays.copyOf(output, len.getValue().intValue());
    }

    private void call(String function, Object... args) {
        long rv = c.invoke(function, args);
        if (rv != 0) {
            throw new CKRException(function, rv);
        }
    }

    // an int handle is a CK_ULONG up to 0xFFFFFFFF
    private static NativeLong ul(int value) {
        // The mask keeps the low 32 bits as a non-negative long: -1 becomes 4294967295, and 5
        // stays 5.
        return new NativeLong(value & 0xFFFFFFFFL, true);
    }

    private static int[] handles(Memory list, NativeLongByReference count) {
        int[] ret = new int[count.getValue().intValue()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.getNativeLong((long) i * NativeLong.SIZE).intValue();
        }
        return ret;
    }

    private static Attribute[] attributes(CKA[] template) {
        // toArray lays all Attribute structures in one native block, as a C array is laid out.
        Attribute[] attrs = (Attribute[]) new Attribute().toArray(template.length);
        for (int i = 0; i < template.length; i++) {
            attrs[i].type = ul(template[i].type);
            attrs[i].pValue = template[i].pValue;
            attrs[i].ulValueLen = ul(template[i].ulValueLen);
        }
        return attrs;
    }

    /**
     * CK_ATTRIBUTE as the library sees it (packed on Windows, as PKCS#11 structures are there).
     */
    @Structure.FieldOrder({"type", "pValue", "ulValueLen"})
    public static class Attribute extends Structure {

        public NativeLong type;
        public Pointer pValue;
        public NativeLong ulValueLen;

        public Attribute() {
            super(Platform.isWindows() ? ALIGN_NONE : ALIGN_DEFAULT);
        }
    }
}
