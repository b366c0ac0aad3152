/*
 * Runs a one-off console check that asks UpdaterUtils whether a newer version exists for a fixed
 * local apps folder and update URL, then prints the result.
 */
package it.ralvanex.ca.update.test;

import it.ralvanex.ca.update.UpdaterUtils;
import it.ralvanex.ca.utils.ConfigParameter;

import java.util.logging.Level;
import java.util.logging.Logger;

public class test{
    
    public static void main(String[] args){
        try {
            // Configuration built for the application runtime type is passed to the version check.
            ConfigParameter objConf=new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
            System.out.println("new update:"+UpdaterUtils.haveNewVersion("H:\\Program Files\\arfd\\users\\apps", "https://updates.example/signupd/", objConf));
            
        } catch (Exception ex) {
            // Any exception from the configuration setup or the check is logged at SEVERE with a
            // null message and not rethrown, so main still returns normally.
            Logger.getLogger(test.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
