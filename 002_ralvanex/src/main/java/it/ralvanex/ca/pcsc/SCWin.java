package it.ralvanex.ca.pcsc;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.ByReference;

/**
 * Metodo JNA per lettura attributo su Windows (winscard)
 */
public interface SCWin extends SCardImpl {

    public NativeLong SCardGetAttrib(NativeLong hCard,
            int dwAttrId,
            byte[] pbAttr,
            ByReference pcbAttrLen);
}
