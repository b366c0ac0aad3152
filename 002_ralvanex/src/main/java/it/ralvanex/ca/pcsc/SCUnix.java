package it.ralvanex.ca.pcsc;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.ByReference;

/**
 * Metodo JNA per lettura attributo su sistemi UNIX (LINUX, MAC)
 *
 */
public interface SCUnix extends SCardImpl {

    /**
     * JNA per lettura attributo su sistemi UNIX (LINUX. MAC)
     * @param hCard
     * @param dwAttrId
     * @param pbAttr
     * @param pcbAttrLen
     * @return
     */
    public NativeLong SCardGetAttrib(NativeLong hCard,
            int dwAttrId,
            byte[] pbAttr,
            ByReference pcbAttrLen);
}
