/*
 * Represents an RSA private key by its alias and modulus, and sends decryption or signing to the
 * token the alias names. ArubaKeyStore creates it from a certificate's alias and modulus and sets
 * the PIN in engineGetKey. decryptArray and signArray both go through onToken. onToken uses the
 * module's pkcs11 object that CardUtils.retriveCardList stored, so the store must have loaded
 * cards first.
 */
package it.ralvanex.ca.provider;

import it.ralvanex.ca.pkcs11.CE;
import it.ralvanex.ca.pkcs11.CKA;
import it.ralvanex.ca.pkcs11.CKM;
import it.ralvanex.ca.pkcs11.card.Module;
import it.ralvanex.ca.pkcs11.card.ModulesList;
import it.ralvanex.ca.utils.ConfigParameter;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.util.Iterator;

/**
 * RSA private key handle with no key material: exponent, format and encoding are null. Decryption
 * and signing run on the token named by the alias.
 */
public class ArubaKey implements RSAPrivateKey
{
    private String serviceUrl = "";
    private String alias = "";
    private char[] pin = "".toCharArray();
    private ConfigParameter conf;
    
    private BigInteger modulus;

    public String getServiceurl() {
        return serviceUrl;
    }

    public void setServiceurl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public ConfigParameter getConf() {
        return conf;
    }

    public void setConf(ConfigParameter conf) {
        this.conf = conf;
    }

    public char[] getPin() {
        return pin;
    }

    public void setPin(char[] pin) {
        this.pin = pin;
    }
    
    public ArubaKey(String alias,BigInteger modulus)
    {
        this.modulus = modulus;
        this.alias = alias;
    }
       
    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPrivateExponent() {
        return null;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }

    public String getAlias()
    {
        return alias;
    }
    
    public byte[] decryptArray(byte ciphertext[])
    {
        return onToken(ciphertext, false);
    }

    /**
     * The PKCS#1 v1.5 signature of a DigestInfo, made on the token as decryptArray decrypts, and
     * null in the same cases.
     */
    byte[] signArray(byte digestInfo[])
    {
        return onToken(digestInfo, true);
    }

    /**
     * Example: alias P11_OCS_123_2_01 splits into P11, OCS, 123, 2 and 01. The module is the one
     * named OCS, the slot is 2 and the key id is 01; the serial part is not read. Another alias
     * type such as AS_7 yields null, as do a module name not in the registry and a search that
     * finds no private key.
     */
    private byte[] onToken(byte input[], boolean sign)
    {
        byte output[] = null;

        String alias = getAlias();
        
        // alias: P11_<module>_<serial>_<slot>_<id>
        String aliasArr[] = alias.split("_");
        
        String aliasTp = aliasArr[0];

        if(aliasTp.equals("P11"))
        {
            String moduleName = aliasArr[1];
            String slotText = aliasArr[3];
            String keyId = aliasArr[4];
            
            Iterator it = ModulesList.lstToken().iterator();
            
            Module mod = null;
            
            while(it.hasNext())
            {
                mod = (Module) it.next();

                // Only the first module with that name is tried, and the break below ends the
                // search even when no key was found.
                if(mod.getName().equals(moduleName))
                {
                    int slot = -1;
                    int session = -1;
                    
                    // Exceptions, such as NumberFormatException for a non-numeric slot part or any
                    // thrown by the token calls, reach the caller after finally closes a session
                    // that was opened.
                    try {
                        CE pkcs11 = mod.getPkcs11();
                        slot = Integer.parseInt(slotText);
                        // CKF_RW_SESSION | CKF_SERIAL_SESSION
                        session = pkcs11.OpenSession(slot, 6, null, null);
                        // CKU_USER
                        pkcs11.Login(session,1,(new String(getPin())).getBytes());

                        CKA[] atts = new CKA[2];

                        // CKA_CLASS = CKO_PRIVATE_KEY
                        atts[0] = new CKA(0,Integer.valueOf(3));
                        // CKA_ID
                        atts[1] = new CKA(258,keyId);

                        pkcs11.FindObjectsInit(session, atts);
                        // At most 50 handles are requested, and only the first is used.
                        int[] objs = pkcs11.FindObjects(session,50);
                        pkcs11.FindObjectsFinal(session);

                        if(objs!=null && objs.length>0)
                        {
                            // CKM_RSA_PKCS
                            output = sign ? pkcs11.Sign(session,new CKM(1),objs[0],input)
                                    : pkcs11.Decrypt(session,new CKM(1),objs[0],input);
                        }

                    } finally {
                        // session starts at -1, so the close is skipped when OpenSession was never
                        // reached or threw.
                        if(session>0)
                        {
                            mod.getPkcs11().CloseSession(session);
                        }
                    }
                    break;
                } 
            }

        }

        return output;
    }
    
}
