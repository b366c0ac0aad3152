/*
 * Finds tokens on connected cards and changes their PINs. retriveCardList maps each ATR from
 * SCardUtils to a Module through ModulesList. It sets up or restarts that module's pkcs11 object
 * at most once per call, then makes a Card for each usable slot. changePin, changePuk and initPin
 * open a session on a card's slot, log in, act, and close the session. They use the pkcs11 object
 * that retriveCardList stored on the module, so a card whose module has none gives false.
 */
package it.ralvanex.ca.pkcs11.card;

import com.sun.jna.Platform;

import it.ralvanex.ca.pcsc.SCardUtils;
import it.ralvanex.ca.pkcs11.C;
import it.ralvanex.ca.pkcs11.CE;
import it.ralvanex.ca.pkcs11.CKRException;
import it.ralvanex.ca.pkcs11.CK_TOKEN_INFO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CardUtils 
{
    /**
     * Returns Cards in ATR order and, within one module, in slot order. The list is empty when no
     * ATR matches a known module or no token qualifies.
     */
    public static List retriveCardList()
    {
        List lst = new ArrayList();
        // modules whose slots are already listed: one module serves the cards of all readers
        List listed = new ArrayList();
        
        Iterator it = SCardUtils.retriveATR().iterator();
        
        while(it.hasNext())
        {
            String atrSCard = (String) it.next();
            
            // getFormAtr compares characters exactly, so an ATR matches only when written in the
            // same lowercase form as the registered patterns; an unknown ATR gives null and that
            // reader is skipped.
            Module mod = ModulesList.getFormAtr(atrSCard);
                        
            // A second reader with an already listed module is skipped here, so that module is
            // neither initialized again nor its slots listed twice in one call.
            if(mod!=null && !listed.contains(mod))
            {
               listed.add(mod);
               CE pkcs11 = null;
               try
               {
                   
                   // On first use the object is built from the module's library name, initialized,
                   // and stored on the module together with the init flag. Every later call
                   // finalizes and initializes the stored object again before its slots are read.
                   if(!mod.isInit())
                   {
                    pkcs11 = new CE(new C(mod.getLib()));
                    pkcs11.Initialize();
                    mod.setPkcs11(pkcs11);
                    mod.setInit(true);
                   }
                   else
                   {   
                    pkcs11 = mod.getPkcs11();
                    pkcs11.Finalize();
                    pkcs11.Initialize();
                   }
               }
               catch (UnsatisfiedLinkError ex)
               {
                  // A library that cannot be linked gives no cards in this call, and since the
                  // module is already in listed it is not retried for another reader. On the
                  // first-use path the init flag stays false, so the next call tries to build it
                  // again.
                  pkcs11 = null;
               }
                     

                if(pkcs11 != null)
                {
                    int slots[] = pkcs11.GetSlotList(true);
                    
                    // A null or empty slot list adds no cards for this module.
                    if(slots != null && slots.length!=0)
                    {
                        for(int i = 0;i<slots.length;i++)
                        {
                            try{
                            CK_TOKEN_INFO tokenInfo = pkcs11.GetTokenInfo(slots[i]);

                            // Both strings use the platform default charset. The serial is not
                            // trimmed, so any padding in the token field stays in the Card serial
                            // and in aliases built from it.
                            String manufacturer = new String(tokenInfo.manufacturerID);
                            String serial = new String(tokenInfo.serialNumber);
                            
                            // Tokens whose manufacturer reads N/A after trimming are left out.
                            if(!manufacturer.trim().equals("N/A"))
                            {
                                                       
                                Card card = new Card();
                                card.setModule(mod);
                                card.setSerial(serial);
                                card.setSlot(slots[i]);
                                
                                lst.add(card);
                                
                                // on Mac only the first token found is taken
                                if(Platform.isMac())
                                {
                                    // This break leaves only the current module's slot loop, so
                                    // other modules still add their cards.
                                    break;
                                }
                            }
                            
                            } catch (Exception ex) {
                                    // A failure on one slot is printed and the loop goes on with
                                    // the next slot.
                                    ex.printStackTrace();
                            }
                        }
                    }
                }
            } 
        }
        
        return lst;
        
    }
    
    
    /**
     * Logs in as the normal user with pin and replaces that PIN by newPin. A CKRException reaches
     * the caller, while any other exception, including a null pin, is logged and gives false. A
     * null card or a module without a pkcs11 object also gives false. Once opened, the session is
     * closed on every path.
     */
    public static boolean changePin(Card pkcs11CardData,String pin,String newPin)
    {
        boolean ret = false;
        
        if(pkcs11CardData!=null)
        {
            CE pkcs11 = pkcs11CardData.getModule().getPkcs11();

            if (pkcs11 != null) 
            {
                // CKF_RW_SESSION | CKF_SERIAL_SESSION
                int session = pkcs11.OpenSession(pkcs11CardData.getSlot(), 6, null, null);

                try {
                    // CKU_USER
                    pkcs11.Login(session, 1, pin.getBytes());
                    // PINs are passed as bytes in the platform default charset.
                    pkcs11.SetPIN(session, pin.getBytes(), newPin.getBytes());
                    ret = true;
                } catch (CKRException er) {
                    throw er;  
                } catch (Exception e) {
                    Logger.getLogger(CardUtils.class.getName()).log(Level.SEVERE, null, e);
                } finally {
                    pkcs11.CloseSession(session);
                }
            }
        }
        
        return ret;
    }

    /**
     * Logs in as security officer with puk. SetPIN acts on the PIN of the user who is logged in,
     * so here puk itself is replaced by newPin. Errors are handled as in changePin.
     */
    public static boolean changePuk(Card pkcs11CardData,String puk,String newPin)
    {
        boolean ret = false;
        
        if(pkcs11CardData!=null)
        {
            CE pkcs11 = pkcs11CardData.getModule().getPkcs11();

            if (pkcs11 != null) 
            {
                // CKF_RW_SESSION | CKF_SERIAL_SESSION
                int session = pkcs11.OpenSession(pkcs11CardData.getSlot(), 6, null, null);

                try {
                    // CKU_SO
                    pkcs11.Login(session, 0, puk.getBytes());
                    pkcs11.SetPIN(session, puk.getBytes(), newPin.getBytes());
                    ret = true;
                } catch (CKRException er) {
                    throw er;  
                } catch (Exception e) {
                    Logger.getLogger(CardUtils.class.getName()).log(Level.SEVERE, null, e);
                } finally {
                    pkcs11.CloseSession(session);
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Logs in as security officer with puk and sets the normal user's PIN to newPin without
     * needing the old one, as InitPIN does under that login. Errors are handled as in changePin.
     */
    public static boolean initPin(Card pkcs11CardData,String puk,String newPin)
    {
        boolean ret = false;
        
        if(pkcs11CardData!=null)
        {
            CE pkcs11 = pkcs11CardData.getModule().getPkcs11();

            if (pkcs11 != null) 
            {
                // CKF_RW_SESSION | CKF_SERIAL_SESSION
                int session = pkcs11.OpenSession(pkcs11CardData.getSlot(), 6, null, null);

                try {
                    // CKU_SO
                    pkcs11.Login(session, 0, puk.getBytes());
                    pkcs11.InitPIN(session, newPin.getBytes());
                    ret = true;
                } catch (CKRException er) {
                    throw er;  
                } catch (Exception e) {
                    Logger.getLogger(CardUtils.class.getName()).log(Level.SEVERE, null, e);
                } finally {
                    pkcs11.CloseSession(session);
                }
            }
        }
        
        return ret;
    }   
    
}
