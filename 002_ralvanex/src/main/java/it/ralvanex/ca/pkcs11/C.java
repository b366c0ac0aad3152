package it.ralvanex.ca.pkcs11;

import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;

/**
 * JNA binding of one PKCS#11 library, loaded by name (e.g. "bit4ipki" for libbit4ipki.so or
 * bit4ipki.dll, searched on jna.library.path and the system paths). A library that cannot be
 * loaded throws UnsatisfiedLinkError. CE gives the calls with Java types.
 */
public class C {

    private final NativeLibrary lib;

    public C(String libName) {
        lib = NativeLibrary.getInstance(libName);
    }

    /**
     * Calls the PKCS#11 function of that name (e.g. "C_Login") and returns its CK_RV. CK_ULONG
     * arguments go as NativeLong, which has the size of a C long as CK_ULONG does.
     */
    public long invoke(String function, Object... args) {
        return ((NativeLong) lib.getFunction(function).invoke(NativeLong.class, args)).longValue();
    }
}
