/*
 * Describes one token library: a display name, the library name CardUtils builds its pkcs11 object
 * from, the ATR patterns that select it, and that object with an init flag. The instances live in
 * ModulesList's static list, so the object and flag are shared by every caller.
 */
package it.ralvanex.ca.pkcs11.card;

import it.ralvanex.ca.pkcs11.CE;

import java.util.LinkedList;
import java.util.List;

public class Module 
{
    private String name;
    private String lib;
    private List atr = null;
    private boolean init;
    private CE pkcs11;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CE getPkcs11() {
        return pkcs11;
    }

    public void setPkcs11(CE pkcs11) {
        this.pkcs11 = pkcs11;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }
    
    public Module(String name,String lib)
    {
        this.name = name;
        this.lib = lib;
    }

    /**
     * Creates the list on first call, so patterns can be added right after construction.
     */
    public List getAtr() {
        if(atr == null)
        {
            atr = new LinkedList();
        }
        return atr;
    }

    public void setAtr(List atr) {
        this.atr = atr;
    }

    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }
    
}
