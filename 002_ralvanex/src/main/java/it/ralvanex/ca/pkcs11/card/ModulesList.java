/*
 * Keeps a static registry of known token libraries and picks one by card ATR. The static block
 * fills it once for the running platform: six modules on Windows, two each on Linux and Mac, none
 * elsewhere. getFormAtr returns the first module, in list order, that holds a pattern of equal
 * length matching character by character, with '_' matching any character. It returns null when
 * none fits. CardUtils and ArubaKey share these Module instances.
 */
package it.ralvanex.ca.pkcs11.card;

import com.sun.jna.Platform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModulesList 
{
    private static List modules = new ArrayList();
    
    static
    {
        if(Platform.isWindows())
        {
            Module m = new Module("OCS", "bit4opki");
            m.getAtr().add("3bff1800008131fe45006b__05__00012101434e53103180__"); 
            // Upper-case patterns are lowered because getFormAtr compares characters
            // case-sensitively.
            m.getAtr().add("3BDB960080B1FE451F830031C064C30801000F90009B".toLowerCase());
            modules.add(m);
            
            m = new Module("INC", "bit4ipki");
            m.getAtr().add("3bff1800ff8131fe55006b0209____010101434e531031809_");
            m.getAtr().add("3BFF1800FF8131FE55006B02090300011101434E531131808F".toLowerCase());
            modules.add(m);

            m = new Module("INCNEW", "inp11lib");
            m.getAtr().add("3BFF1800FF8131FE55006B02091303010101434E531031808D".toLowerCase());
            modules.add(m);
            
            m = new Module("ATH", "asepkcs");
            m.getAtr().add("3bdf18008131fe7d006b150c01__01__01434e53103180__");
            m.getAtr().add("3BDF18008131FE7D006B150C0180011101434E53103180E9".toLowerCase());
            modules.add(m);
            
            m = new Module("EUT", "cmP11");
            m.getAtr().add("3BF4180002C10A31FE5856346376C5".toLowerCase());
            m.getAtr().add("3bf29800ffc11031fe55c80412".toLowerCase());
            modules.add(m);
            
            m = new Module("SIM", "SI_PKCS11");
            // The same pattern also sits under EUT above, and since getFormAtr returns the first
            // match, that ATR resolves to EUT.
            m.getAtr().add("3bf29800ffc11031fe55c80412");
            modules.add(m);
        }
        else if(Platform.isLinux()){
            
            Module m = new Module("OCS", "bit4opki");
            m.getAtr().add("3bff1800008131fe45006b__05__00012101434e53103180__"); 
            modules.add(m);
            
            m = new Module("INC", "bit4ipki");
            m.getAtr().add("3bff1800ff8131fe55006b0209____010101434e531031809_");
            m.getAtr().add("3BFF1800FF8131FE55006B02090300011101434E531131808F".toLowerCase());
            modules.add(m);
            
        }
        else if (Platform.isMac()){
            
            Module m = new Module("OCS", "bit4opki");
            m.getAtr().add("3bff1800008131fe45006b__05__00012101434e53103180__"); 
            modules.add(m);
            
            m = new Module("INC", "bit4ipki");
            m.getAtr().add("3bff1800ff8131fe55006b0209____010101434e531031809_");
            m.getAtr().add("3BFF1800FF8131FE55006B02090300011101434E531131808F".toLowerCase());
            modules.add(m);
            
        }
    }

    /**
     * Returns the registry list itself, so a change made through it changes the registry.
     */
    public static List lstToken()
    {
        return modules;
    }
    
    // '_' in a known ATR matches any character
    public static Module getFormAtr(String atr)
    {   
        Iterator it = modules.iterator();
        
        while(it.hasNext())
        {
            Module m = (Module) it.next();
            
            Iterator it2 = m.getAtr().iterator();
            
            while(it2.hasNext())
            {
                String curAtr = (String)it2.next();
                
                boolean same = true;
                
                // Example: pattern 3b__ against atr 3b1f matches, since 3 and b are equal and each
                // '_' accepts anything. 3B1F fails on B, and 3b1f0 fails the length check.
                if(curAtr.length() == atr.length())
                {
                    for(int i=0;i<curAtr.length();i++)
                    {
                        if(curAtr.charAt(i)!=atr.charAt(i) && curAtr.charAt(i)!='_')
                        {
                            same = false;
                            break;
                        }
                    }

                    if(same)
                    {
                        return m;
                    }
                }
            }
        }
        
        return null;
    }
    
}
