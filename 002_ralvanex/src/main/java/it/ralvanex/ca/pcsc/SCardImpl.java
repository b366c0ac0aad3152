package it.ralvanex.ca.pcsc;

import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;

/**
 * JNA binding of the PC/SC library (winscard, pcsclite, PCSC framework), with the calls used by
 * SCardUtils; the "A" variants are the Windows ANSI entry points. Every call returns the PC/SC
 * status, 0 on success.
 */
public interface SCardImpl extends Library {

    public NativeLong SCardEstablishContext(int dwScope, Pointer pvReserved1, Pointer pvReserved2,
            ByReference phContext);

    public NativeLong SCardReleaseContext(long hContext);

    public NativeLong SCardListReaders(NativeLong hContext, String mszGroups, byte[] mszReaders,
            NativeLongByReference pcchReaders);

    public NativeLong SCardListReadersA(NativeLong hContext, String mszGroups, byte[] mszReaders,
            ByReference pcchReaders);

    public NativeLong SCardListReaderGroups(long hContext, byte[] mszGroups, IntByReference pcchGroups);

    public NativeLong SCardConnect(NativeLong hContext, String szReader, NativeLong dwShareMode,
            NativeLong dwPreferredProtocols, NativeLongByReference phCard, NativeLongByReference pdwActiveProtocol);

    public NativeLong SCardConnectA(NativeLong hContext, String szReader, NativeLong dwShareMode,
            NativeLong dwPreferredProtocols, NativeLongByReference phCard, NativeLongByReference pdwActiveProtocol);

    public NativeLong SCardDisconnect(NativeLong hCard, int dwDisposition);
}
