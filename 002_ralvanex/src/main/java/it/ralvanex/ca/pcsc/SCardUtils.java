/*
 * Wraps PC/SC smart-card calls through JNA, hiding the Windows versus Linux/Mac differences in
 * library name, interface and pointer types. getinstance loads the native library; callers then
 * openContext, list readers with getLector, connectToCard for a reader, read attributes, and
 * release with disconnectToCard and closeContext, passing context and card handles as plain longs.
 * retriveATR runs this whole sequence and collects each card's ATR as lowercase hex. The wrappers
 * that call PC/SC treat any return code other than zero as failure and throw SCardException.
 */
package it.ralvanex.ca.pcsc;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.NativeLongByReference;

import it.ralvanex.ca.utils.Arrays;
import it.ralvanex.ca.utils.Hex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility di gestione PC/SC
 */
public class SCardUtils {

    /**
     * PC/SC attribute id for the card's ATR, passed by retriveATR to readHexdAttribute.
     */
    public final static int  SCARD_ATTR_ATR_STRING=0x90303;

    /**
     * libSCard object
     * @return object
     * 
     */
    public static SCardImpl getinstance() throws SCardException {
        // Empty options map, so JNA loads the library with its default mapping.
        HashMap options = new HashMap();
        SCardImpl ifaceInstance;
        String libName = "";

        // An unsupported OS throws here, before any native library is loaded.
        if (Platform.isWindows()) {
            libName = "winscard";
        } else if (Platform.isLinux()) {
            libName = "pcsclite";
        } else if (Platform.isMac()) {
            libName = "pcsc";
        } else {
            throw new SCardException("Errore Sistema operativo non supportato");
        }
        // Windows is bound through SCWin and the others through SCUnix; readAttribute later casts
        // iface back by the same platform test, so the two checks must stay in step.
        if (Platform.isWindows()) {
            ifaceInstance = (SCardImpl) Native.loadLibrary(libName, SCWin.class, options);
        } else {
            ifaceInstance = (SCardImpl) Native.loadLibrary(libName, SCUnix.class, options);
        }
        return ifaceInstance;
    }

    /**
     * Apertura del contesto
     *
     * @param iface
     * @return Contesto di chiamata
     */
    public static long openContext(SCardImpl iface) throws SCardException {
        // Windows reads the context through a LongByReference, other systems through a
        // NativeLongByReference; both branches return it widened to a long.
        if (Platform.isWindows()) {
            LongByReference phContext = new LongByReference(0);
            NativeLong retSCard = iface.SCardEstablishContext(2, null, null, phContext);  //SCARD_SCOPE_SYSTEM = 2
            System.out.println("Ritorno Apertura contesto " + retSCard.longValue());
            if (retSCard.intValue() != 0) {
                throw new SCardException("Error on open context :" + retSCard.intValue());
            }
            return phContext.getValue();
        } else {
            NativeLongByReference phContext = new NativeLongByReference(new NativeLong(0));
            NativeLong retSCard = iface.SCardEstablishContext(2, null, null, phContext);  //SCARD_SCOPE_SYSTEM = 2
            System.out.println("Ritorno Apertura contesto " + retSCard.longValue());
            if (retSCard.intValue() != 0) {
                throw new SCardException("Error on open context :" + retSCard.intValue());
            }
            // The handle is read only after the status check, so a failed call never yields a
            // value.
            return phContext.getValue().longValue();
        }
    }

    /**
     * Chiusura del contesto
     *
     * @param iface
     * @param context
     */
    public static void closeContext(SCardImpl iface, long context) throws SCardException {
        // context is the value returned by openContext; a nonzero status throws after it is
        // printed.
        NativeLong retSCard = iface.SCardReleaseContext(context);
        System.out.println("Ritorno Chiusura contesto " + retSCard.longValue());
        if (retSCard.intValue() != 0) {
            throw new SCardException("Error on close context :" + retSCard.intValue());
        }
    }

    /**
     * Lista dei lettori
     *
     * @param iface
     * @return
     */
    public static List getLector(SCardImpl iface, long context) throws SCardException {
        // Filled with the PC/SC multi-string of reader names: each name ends with a zero byte and
        // the list ends with an extra zero.
        byte[] mszReaders;

        List retList = new ArrayList();
        NativeLong retSCard;

        if (Platform.isWindows()) {
            NativeLongByReference pcchReaders = new NativeLongByReference(new NativeLong(0));
            // The first call passes a null buffer so the library only reports the needed size in
            // pcchReaders; the second call fills a buffer of exactly that size.
            retSCard = iface.SCardListReadersA(new NativeLong(context), null, null, pcchReaders); //Devo leggere quanto devo allocare
            mszReaders = new byte[pcchReaders.getValue().intValue()];
            retSCard = iface.SCardListReadersA(new NativeLong(context), null, mszReaders, pcchReaders);

        } else {
            NativeLongByReference pcchReaders = new NativeLongByReference(new NativeLong(0));
            retSCard = iface.SCardListReaders(new NativeLong(context), null, null, pcchReaders); //Devo leggere quanto devo allocare
            mszReaders = new byte[pcchReaders.getValue().intValue()];
            // On this branch a failed sizing call throws before the buffer is filled.
            if (retSCard.intValue() != 0) {
                throw new SCardException("Error on ListReaders :" + retSCard.intValue());
            }
            retSCard = iface.SCardListReaders(new NativeLong(context), null, mszReaders, pcchReaders);
            System.out.println("Allocati " + pcchReaders.getValue());
        }

        System.out.println("Ritorno ListaLettori contesto " + retSCard.longValue());
        if (retSCard.intValue() != 0) {
            throw new SCardException("Error on ListReaders :" + retSCard.intValue());
        }
        //Aggiungo i risultati (separati da 0)
        while (mszReaders.length > 0) {
            // Native.toString reads up to the first zero byte, giving the next name.
            String name = Native.toString(mszReaders);
            name = name.trim();
            // A name is kept only while bytes remain after its terminator. Example: bytes
            // A,0,B,0,0 (length 5) give A (2<5), then B from B,0,0 (2<3), then an empty name from
            // the lone 0 where 1<1 fails and the loop stops.
            if ((name.length() + 1) < mszReaders.length) {
                retList.add(name);
                mszReaders = Arrays.copyOfRange(mszReaders, name.length() + 1, mszReaders.length);
            } else {
                break;
            }
        }
        return retList;
    }

    /**
     * Lista dei lettori
     *
     * @param iface
     * @return
     */
    public static List getGroup(SCardImpl iface, long context) throws SCardException {
        byte[] mszReaders;
        List retList = new ArrayList();
        NativeLong retSCard;

        if (Platform.isWindows()) {
            IntByReference pcchReaders = new IntByReference(-1);
            retSCard = iface.SCardListReadersA(new NativeLong(context), null, null, pcchReaders); //Devo leggere quanto devo allocare
            mszReaders = new byte[pcchReaders.getValue()];
            retSCard = iface.SCardListReadersA(new NativeLong(context), null, mszReaders, pcchReaders);
            
        } else {
             // Groups are read into a fixed 54-byte buffer in a single call, with pcchGroup
             // carrying the buffer size in and the returned length out.
             IntByReference pcchGroup = new IntByReference(54);
             mszReaders = new byte[pcchGroup.getValue()];
             retSCard = iface.SCardListReaderGroups(context,mszReaders,pcchGroup);
             System.out.println("Allocati " + pcchGroup.getValue());
        }

        System.out.println("Ritorno ListaLettori contesto " + retSCard.longValue());
        if (retSCard.intValue() != 0) {
            throw new SCardException("Error on ListReaders :" + retSCard.intValue());
        }
        //Aggiungo i risultati (separati da 0)
        while (mszReaders.length > 0) {
            // Unlike getLector, each name is added before the bound test, so the last name read is
            // kept. Example: G,0,0 adds G, then the empty name from the trailing 0, then stops
            // since 1>=1.
            String name = Native.toString(mszReaders);
            name = name.trim();
            retList.add(name);
            if ((name.length() + 1) >= mszReaders.length) {
                break;
            }
            mszReaders = Arrays.copyOfRange(mszReaders, name.length() + 1, mszReaders.length);
        }
        return retList;
    }

    /**
     * Connessione a smartcard
     *
     * @param iface iterfaccia pcsc
     * @param context contesto di chiamata
     * @param reader lettore di chiamata
     * @return card handler
     */
    public static long connectToCard(SCardImpl iface, long context, String reader) throws SCardException {
        long cardHandler;
        NativeLong retSCard;

        // Only the connect function differs by platform: SCardConnectA on Windows, SCardConnect
        // elsewhere.
        if (Platform.isWindows()) {
            NativeLongByReference cardHandle = new NativeLongByReference();
            NativeLongByReference dwActiveProtocol = new NativeLongByReference();
            // Protocol mask 3 is T0|T1 (1|2). The handle is read before the status
            // check, and on failure the exception discards it.
            retSCard = iface.SCardConnectA(new NativeLong(context), reader, new NativeLong(2), new NativeLong(3), cardHandle, dwActiveProtocol);  // SCARD_SHARE_SHARED=0x00000002;, SCARD_PROTOCOL_T0=   0x00000001,SCARD_PROTOCOL_T1=   0x00000002,  
            cardHandler = cardHandle.getValue().longValue();
        } else {
            NativeLongByReference cardHandle = new NativeLongByReference();
            NativeLongByReference dwActiveProtocol = new NativeLongByReference();
            retSCard = iface.SCardConnect(new NativeLong(context), reader, new NativeLong(2), new NativeLong(3), cardHandle, dwActiveProtocol);  // SCARD_SHARE_SHARED=0x00000002;, SCARD_PROTOCOL_T0=   0x00000001,SCARD_PROTOCOL_T1=   0x00000002,  
            cardHandler = cardHandle.getValue().longValue();
        }

        System.out.println("Ritorno ListaLettori contesto " + retSCard.longValue());
        // Callers must pair a returned handle with disconnectToCard, as retriveATR does in a
        // finally block.
        if (retSCard.intValue() != 0) {
            throw new SCardException("Error on ConnectToCard :" + retSCard.intValue());
        }
        return cardHandler;
    }

    /**
     * Disconnessione a smartcard
     *
     * @param iface
     * @param handle
     */
    public static void disconnectToCard(SCardImpl iface, long handle) throws SCardException {
        NativeLong retSCard;
        // Disposition 0 is SCARD_LEAVE_CARD in PC/SC, so the card is neither reset nor powered
        // down on disconnect.
        retSCard = iface.SCardDisconnect(new NativeLong(handle), 0);
        System.out.println("Ritorno Rilascio Connessione " + retSCard.longValue());
        if (retSCard.intValue() != 0) {
            throw new SCardException("Error on disconnectToCard :" + retSCard.intValue());
        }

    }

    /**
     * Lettura attributi smartcard
     *
     * @param iface iterfaccia pcsc
     * @param card handle della carta
     * @param attribute identificativo dell'attributo
     * @return valore dell'attributo
     */
    public static byte[] readAttribute(SCardImpl iface, long card, int attribute) throws SCardException {
        // Starts at 0 and is set by the first SCardGetAttrib call to the attribute length, then
        // reused as the in/out size for the second call.
        IntByReference pcbAttrLen = new IntByReference(0);
        byte[] pbAttr;

        NativeLong retSCard;

        if (Platform.isWindows()) {
            ((SCWin) iface).SCardGetAttrib(new NativeLong(card), attribute, null, pcbAttrLen); //Devo leggere quanto devo allocare
            // The buffer is sized from the length reported by the preceding call made with a null
            // buffer.
            pbAttr = new byte[pcbAttrLen.getValue()];
            retSCard = ((SCWin) iface).SCardGetAttrib(new NativeLong(card), attribute, pbAttr, pcbAttrLen);
        } else {
            ((SCUnix) iface).SCardGetAttrib(new NativeLong(card), attribute, null, pcbAttrLen); //Devo leggere quanto devo allocare
            pbAttr = new byte[pcbAttrLen.getValue()];
            retSCard = ((SCUnix) iface).SCardGetAttrib(new NativeLong(card), attribute, pbAttr, pcbAttrLen);
        }
        if (retSCard.intValue() != 0) {
            throw new SCardException("Errore Ritorno Attributo :" + retSCard.intValue());
        }
        return pbAttr;
    }

    /**
     * Lettura attributi smartcard
     *
     * @param iface iterfaccia pcsc
     * @param card handle della carta
     * @param attribute identificativo dell'attributo
     * @return stringa esadecimale dell'attributo
     */
    public static String readHexdAttribute(SCardImpl iface, long card, int attribute) throws SCardException {
        // Converts the raw attribute bytes with Hex.getHex; exceptions from readAttribute pass
        // through unchanged.
        return Hex.getHex(readAttribute(iface, card, attribute));
    }

    /**
     * Returns an empty list, not an exception, when the library, context or reader list cannot be
     * obtained; those failures are only logged.
     */
    public static List retriveATR() {
        List ATRList = new LinkedList();
        SCardImpl iface = null;
        long context = 0;
        try {
            iface = getinstance();
            context = openContext(iface);
            List readers = getLector(iface, context);
            // getLector returns a raw List, so the cast to List<String> is unchecked; it holds the
            // String names built there.
            for (String reader : (List<String>) readers) {
                try {
                    long card = connectToCard(iface, context, reader);
                    // The inner try makes disconnectToCard run even when the ATR read throws; the
                    // outer catch then logs that reader's error and the loop moves on to the next
                    // reader.
                    try {
                        String atr = readHexdAttribute(iface, card, SCARD_ATTR_ATR_STRING);
                        Logger.getLogger(SCardUtils.class.getName()).log(Level.INFO, "Trovato ATR:" + atr);
                        ATRList.add(atr.toLowerCase());
                    } finally {
                        disconnectToCard(iface, card);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(SCardUtils.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (SCardException ex) {
            Logger.getLogger(SCardUtils.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The context is closed only when getinstance succeeded; iface stays null if loading
            // the library failed.
            if (iface != null) {
                try {
                    closeContext(iface, context);
                } catch (SCardException ex) {
                    Logger.getLogger(SCardUtils.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // Each entry is an ATR in lowercase hex, in the order getLector listed the readers.
        return ATRList;
    }
}
