/*
 * Holds one token found by CardUtils.retriveCardList: the module serving it, its slot number and
 * its serial. toString joins the module name and serial with an underscore, so module OCS with
 * serial 123 prints OCS_123.
 */
package it.ralvanex.ca.pkcs11.card;

public class Card 
{
    private int slot;
    private String serial;
    private Module module;

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public final String toString()
    {
        return this.module.getName()+"_"+this.serial;
    }
    
}
