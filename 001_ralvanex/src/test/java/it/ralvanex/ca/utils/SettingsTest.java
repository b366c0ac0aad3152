/*
 * Saves a ConfigParameter with every shown field set, then checks that a new one, built afterwards
 * in the same temporary home, reads each value back. user.home is moved before either object is
 * built. It is restored in finally, even when an assertion fails. The last check builds one for
 * the service runtime type and expects an empty user name, because the app's save does not reach
 * its file.
 */
package it.ralvanex.ca.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void savedSettingsAreReadBack() throws Exception {
        String home = System.getProperty("user.home");
        // A new empty folder, so the first ConfigParameter finds no saved settings.
        File dir = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", dir.getPath());
        try {
            ConfigParameter cfg = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
            cfg.setTSAUrl("http://127.0.0.1:1/tsa");
            cfg.setTSAUser("tu");
            cfg.setTSAPassword("tp");
            cfg.setTSAPolicy("1.2.3");
            cfg.setProxy("127.0.0.1");
            // Ports are strings here and must come back exactly as given.
            cfg.setProxyPort("3128");
            cfg.setUserProxy("pu");
            cfg.setPasswordProxy("pp");
            cfg.setSocksProxy("127.0.0.2");
            cfg.setSocksProxyPort("1080");
            cfg.setSocksUserProxy("su");
            cfg.setSocksPasswordProxy("sp");
            cfg.setServerAS("https://127.0.0.1:1/a");
            cfg.setServerAS2("https://127.0.0.1:1/b");
            cfg.setUserNameAS("user");
            cfg.setUserDomainAS("dom");
            // S and F are checked only for coming back unchanged.
            cfg.setCacheCRL("S");
            cfg.setPreferOCSP("S");
            cfg.setP11on("F");
            // save writes under the temporary home, where the next constructor reads.
            cfg.save();

            // A second object shows the values went through the file, not just through cfg's
            // memory.
            ConfigParameter read = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
            assertEquals("http://127.0.0.1:1/tsa", read.getTSAUrl());
            assertEquals("tu", read.getTSAUser());
            assertEquals("tp", read.getTSAPassword());
            assertEquals("1.2.3", read.getTSAPolicy());
            assertEquals("127.0.0.1", read.getProxy());
            assertEquals("3128", read.getProxyPort());
            assertEquals("pu", read.getUserProxy());
            assertEquals("pp", read.getPasswordProxy());
            assertEquals("127.0.0.2", read.getSocksProxy());
            assertEquals("1080", read.getSocksProxyPort());
            assertEquals("su", read.getSocksUserProxy());
            assertEquals("sp", read.getSocksPasswordProxy());
            assertEquals("https://127.0.0.1:1/a", read.getServerAS());
            assertEquals("https://127.0.0.1:1/b", read.getServerAS2());
            assertEquals("user", read.getUserNameAS());
            assertEquals("dom", read.getUserDomainAS());
            assertEquals("S", read.getCacheCRL());
            assertEquals("S", read.getPreferOCSP());
            assertEquals("F", read.getP11on());
            // each runtime type has its own file: the service one has none yet
            assertEquals("", new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_SRV).getUserNameAS());
        } finally {
            // Restored in finally, so later tests in the same JVM see the real home after a
            // failure too.
            System.setProperty("user.home", home);
        }
    }
}
