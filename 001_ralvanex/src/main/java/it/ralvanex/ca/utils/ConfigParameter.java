/*
 * Holds the settings the signing code reads: TSA address and credentials, HTTP and SOCKS proxy
 * settings, remote-sign servers and user, and several flag strings. Instances go wherever a
 * KeyStore.LoadStoreParameter is expected. The constructor fills built-in defaults and installs a
 * SimpleAutenticator over this instance as the JVM's default Authenticator. It then overrides
 * values from an INI file in ~/.arDigiSign chosen by runtime type. save writes the values back to
 * that file under section "arDigiSign". Setters change only memory until save runs, and load or
 * save errors are logged, never thrown.
 */
package it.ralvanex.ca.utils;

import java.io.File;
import java.net.Authenticator;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.ini4j.Ini;
import org.ini4j.IniPreferences;
import org.ini4j.Profile;

public class ConfigParameter implements KeyStore.LoadStoreParameter {

    /**
     * The runtime type picks the INI file: APP uses arDigiCore.ini, APPLET uses
     * arDigiCore_applet.ini and SRV uses arDigiCore_srv.ini. APPLET also keeps
     * ArubaProxy.downloadUrl from sending anything.
     */
    public static final int CONFIG_RUNTIMETYPE_APPLET = 0;
    public static final int CONFIG_RUNTIMETYPE_APP = 1;
    public static final int CONFIG_RUNTIMETYPE_SRV = 2;
    public static final String CONFIG_DEFAULT_ARUBAPROXYURL = "http://192.168.46.106:8080/ArubaProxy/ProxyRequest?WSDL";
    public static final String CONFIG_DEFAULT_TSAURL = "https://tsa.example/tsa/ngrequest.php";
    public static final String CONFIG_DEFAULT_REMOTESIGN1 = "https://app1.remote-sign.example/SignerService/SignerService?WSDL";
    public static final String CONFIG_DEFAULT_REMOTESIGN2 = "https://app2.remote-sign.example/SignerService/SignerService?WSDL";
    /**
     * Flag string that becomes "F" when the INI value is missing or empty.
     */
    private String cacheCRL;
    private String preferOCSP;
    private int runtimeType;
    private String arubaProxyUrl;
    private String tsaUrl;
    private String serverAS;
    private String userNameAS;
    private String serverAS2;
    private String userDomainAS;
    /**
     * Neither loaded nor saved, so it comes only from the constructor default or setPasswordAS.
     */
    private String passwordAS;
    private String tsaPolicy;
    private String tsaUser;
    private String tsaPassword;
    private String proxy;
    private String proxyPort;
    private String userProxy;
    private String passwordProxy;
    private String socksProxy;
    private String socksProxyPort;
    private String socksUserProxy;
    private String socksPasswordProxy;
    private String userHome;
    private String userDir;
    /**
     * Defaults to "S" or "F" by runtime type, as traced in the constructor.
     */
    private String p11on;
    /**
     * Kept only in memory and never written by save.
     */
    private String session;
    /**
     * Stays null until setASMUSTURL is called, and is never persisted.
     */
    private String asmustUrl;

    public String getASMUSTURL() {
        return asmustUrl;
    }

    public void setASMUSTURL(String url) {
        this.asmustUrl = url;
    }

    public ConfigParameter(int runtimeType) {
        this.cacheCRL = "F";
        this.preferOCSP = "F";
        // Overwritten by the constructor argument further down, so this assignment has no lasting
        // effect.
        this.runtimeType = CONFIG_RUNTIMETYPE_APP;
        this.arubaProxyUrl = CONFIG_DEFAULT_ARUBAPROXYURL;
        this.tsaUrl = CONFIG_DEFAULT_TSAURL;
        this.serverAS = CONFIG_DEFAULT_REMOTESIGN1;
        this.userNameAS = "";
        this.serverAS2 = CONFIG_DEFAULT_REMOTESIGN2;
        this.userDomainAS = "IK1";
        this.passwordAS = "IK1";
        this.tsaPolicy = "";
        this.tsaUser = "";
        this.tsaPassword = "";
        this.proxy = "";
        this.proxyPort = "";
        this.userProxy = "";
        this.passwordProxy = "";
        this.socksProxy = "";
        this.socksProxyPort = "";
        this.socksUserProxy = "";
        this.socksPasswordProxy = "";
        this.userHome = "";
        this.userDir = "";
        this.p11on = "S";
        this.session = "NOSESSION";
        this.asmustUrl = null;
        this.runtimeType = runtimeType;
        // The default Authenticator is process-wide, so each new ConfigParameter replaces the
        // previous one. All later connections get credentials from the most recently constructed
        // config, including values changed later through its setters.
        Authenticator.setDefault(new SimpleAutenticator(this));
        this.userHome = System.getProperty("user.home");
        this.userDir = System.getProperty("user.dir");
        String conDirStr = this.userHome + File.separator + ".arDigiSign";
        File conDir = new File(conDirStr);
        // If the directory is missing, every default is kept, including p11on "S" even for SRV.
        if (conDir.exists()) {
            try {
                File iniF = null;
                if (this.runtimeType == CONFIG_RUNTIMETYPE_APP) {
                    iniF = new File(conDirStr + File.separator + "arDigiCore.ini");
                } else if (this.runtimeType == CONFIG_RUNTIMETYPE_APPLET) {
                    iniF = new File(conDirStr + File.separator + "arDigiCore_applet.ini");
                } else {
                    // Any type other than the three constants throws here. The catch below only
                    // logs it, so the defaults stay in place.
                    if (this.runtimeType != CONFIG_RUNTIMETYPE_SRV) {
                        throw new Exception("Errore tipo runtime non supportato");
                    }
                    iniF = new File(conDirStr + File.separator + "arDigiCore_srv.ini");
                }

                if (iniF.exists()) {
                    Ini ini = new Ini(iniF);
                    Preferences prefs = new IniPreferences(ini);
                    // An absent or empty key falls back to the default TSA URL, so tsaUrl is never
                    // set to "".
                    if (prefs.node("arDigiSign").get("ArFDTsaUrl", "").equals("")) {
                        this.tsaUrl = CONFIG_DEFAULT_TSAURL;
                    } else {
                        this.tsaUrl = prefs.node("arDigiSign").get("ArFDTsaUrl", "");
                    }

                    // These keys are copied as read, so a missing key sets the field to "" rather
                    // than keeping its default.
                    this.tsaUser = prefs.node("arDigiSign").get("ArFDTsaUser", "");
                    this.tsaPassword = prefs.node("arDigiSign").get("ArFDTsaPassword", "");
                    this.tsaPolicy = prefs.node("arDigiSign").get("ArFDTsaPolicy", "");
                    this.proxy = prefs.node("arDigiSign").get("ArFDProxyName", "");
                    this.proxyPort = prefs.node("arDigiSign").get("ArFDProxyPort", "");
                    this.userProxy = prefs.node("arDigiSign").get("ArFDProxyUser", "");
                    this.passwordProxy = prefs.node("arDigiSign").get("ArFDProxyPassword", "");
                    this.socksProxy = prefs.node("arDigiSign").get("ArFDSocks5Name", "");
                    this.socksProxyPort = prefs.node("arDigiSign").get("ArFDSocks5Port", "");
                    this.socksUserProxy = prefs.node("arDigiSign").get("ArFDSocks5User", "");
                    this.socksPasswordProxy = prefs.node("arDigiSign").get("ArFDSocks5Password", "");
                    this.cacheCRL = (prefs.node("arDigiSign").get("cacheCRL", "").equals("")) ? "F" : prefs.node("arDigiSign").get("cacheCRL", "");
                    this.preferOCSP = (prefs.node("arDigiSign").get("preferOCSP", "").equals("")) ? "F" : prefs.node("arDigiSign").get("preferOCSP", "");
                    // ServerAS and ServerAS2 keep their defaults when empty. UserNameAS and
                    // UserDomainAS do not, so the userDomainAS default survives only when no file
                    // is read.
                    if (!prefs.node("arDigiSign").get("ServerAS", "").equals("")) {
                        this.serverAS = prefs.node("arDigiSign").get("ServerAS", "");
                    }
                    this.userNameAS = prefs.node("arDigiSign").get("UserNameAS", "");
                    if (!prefs.node("arDigiSign").get("ServerAS2", "").equals("")) {
                        this.serverAS2 = prefs.node("arDigiSign").get("ServerAS2", "");
                    }
                    this.userDomainAS = prefs.node("arDigiSign").get("UserDomainAS", "");
                    // Trace for SRV: p11on is "F" with no file or with an empty key, but "S" if
                    // the directory itself is absent. APP and APPLET get "S" unless the file sets
                    // a value.
                    if (!prefs.node("arDigiSign").get("p11on", "").equals("")) {
                        this.p11on = prefs.node("arDigiSign").get("p11on", "");
                    } else if (this.runtimeType == CONFIG_RUNTIMETYPE_SRV) {
                        this.p11on = "F";
                    } else {
                        this.p11on = "S";
                    }
                } else if (this.runtimeType != CONFIG_RUNTIMETYPE_SRV) {
                    this.p11on = "S";
                } else {
                    this.p11on = "F";
                }

            } catch (Exception ex) {
                Logger.getLogger(ConfigParameter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void save() {
        String conDirStr = this.userHome + File.separator + ".arDigiSign";
        File conDir = new File(conDirStr);
        if (!conDir.exists()) {
            // Only the last directory level is created and the result is ignored. If creation
            // fails, ini.store throws and the catch below logs it.
            conDir.mkdir();
        }

        try {
            File iniF = null;
            if (this.runtimeType == CONFIG_RUNTIMETYPE_APP) {
                iniF = new File(conDirStr + File.separator + "arDigiCore.ini");
            } else if (this.runtimeType == CONFIG_RUNTIMETYPE_APPLET) {
                iniF = new File(conDirStr + File.separator + "arDigiCore_applet.ini");
            } else {
                // An unknown runtime type is logged and nothing is written.
                if (this.runtimeType != CONFIG_RUNTIMETYPE_SRV) {
                    throw new Exception("Errore tipo runtime non supportato");
                }
                iniF = new File(conDirStr + File.separator + "arDigiCore_srv.ini");
            }

            // A fresh Ini means the file ends up holding only these nineteen keys. Anything else
            // in an existing file is dropped, and arubaProxyUrl, passwordAS, session and asmustUrl
            // are never written.
            Ini ini = new Ini();
            Profile.Section section = ini.add("arDigiSign");
            section.add("ArFDTsaUrl", this.tsaUrl);
            section.add("ArFDTsaUser", this.tsaUser);
            section.add("ArFDTsaPassword", this.tsaPassword);
            section.add("ArFDTsaPolicy", this.tsaPolicy);
            section.add("ArFDProxyName", this.proxy);
            section.add("ArFDProxyPort", this.proxyPort);
            section.add("ArFDProxyUser", this.userProxy);
            section.add("ArFDProxyPassword", this.passwordProxy);
            section.add("ArFDSocks5Name", this.socksProxy);
            section.add("ArFDSocks5Port", this.socksProxyPort);
            section.add("ArFDSocks5User", this.socksUserProxy);
            section.add("ArFDSocks5Password", this.socksPasswordProxy);
            section.add("ServerAS", this.serverAS);
            section.add("ServerAS2", this.serverAS2);
            section.add("UserNameAS", this.userNameAS);
            section.add("UserDomainAS", this.userDomainAS);
            section.add("cacheCRL", this.cacheCRL);
            section.add("preferOCSP", this.preferOCSP);
            section.add("p11on", this.p11on);
            ini.store(iniF);
        } catch (Exception ex) {
            Logger.getLogger(ConfigParameter.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public String getP11on() {
        return this.p11on;
    }

    public void setP11on(String p11on) {
        this.p11on = p11on;
    }

    public void setTSAPolicy(String policyId) {
        this.tsaPolicy = policyId;
    }

    public String getCacheCRL() {
        return this.cacheCRL;
    }

    public void setCacheCRL(String cacheCRL) {
        this.cacheCRL = cacheCRL;
    }

    public String getPreferOCSP() {
        return this.preferOCSP;
    }

    public void setPreferOCSP(String preferOCSP) {
        this.preferOCSP = preferOCSP;
    }

    public String getServerAS() {
        return this.serverAS;
    }

    public void setServerAS(String serverAS) {
        this.serverAS = serverAS;
    }

    public String getServerAS2() {
        return this.serverAS2;
    }

    public void setServerAS2(String serverAS2) {
        this.serverAS2 = serverAS2;
    }

    public String getUserDomainAS() {
        return this.userDomainAS;
    }

    public void setUserDomainAS(String userDomainAS) {
        this.userDomainAS = userDomainAS;
    }

    public String getUserNameAS() {
        return this.userNameAS;
    }

    public void setUserNameAS(String userNameAS) {
        this.userNameAS = userNameAS;
    }

    public String getUserdir() {
        return this.userDir;
    }

    public String getTSAPolicy() {
        return this.tsaPolicy;
    }

    public String getUserhome() {
        return this.userHome;
    }

    public String getTSAPassword() {
        return this.tsaPassword;
    }

    public void setTSAPassword(String tsaPassword) {
        this.tsaPassword = tsaPassword;
    }

    public String getTSAUrl() {
        return this.tsaUrl;
    }

    public void setTSAUrl(String tsaUrl) {
        this.tsaUrl = tsaUrl;
    }

    public String getTSAUser() {
        return this.tsaUser;
    }

    public void setTSAUser(String tsaUser) {
        this.tsaUser = tsaUser;
    }

    public String getSocksPasswordProxy() {
        return this.socksPasswordProxy;
    }

    public void setSocksPasswordProxy(String socksPasswordProxy) {
        this.socksPasswordProxy = socksPasswordProxy;
    }

    public String getSocksProxy() {
        return this.socksProxy;
    }

    public void setSocksProxy(String socksProxy) {
        this.socksProxy = socksProxy;
    }

    public String getSocksProxyPort() {
        return this.socksProxyPort;
    }

    public void setSocksProxyPort(String socksProxyPort) {
        this.socksProxyPort = socksProxyPort;
    }

    public String getSocksUserProxy() {
        return this.socksUserProxy;
    }

    public void setSocksUserProxy(String socksUserProxy) {
        this.socksUserProxy = socksUserProxy;
    }

    public String getArubaProxyUrl() {
        return this.arubaProxyUrl;
    }

    public void setArubaProxyUrl(String arubaProxyUrl) {
        this.arubaProxyUrl = arubaProxyUrl;
    }

    public String getPasswordProxy() {
        return this.passwordProxy;
    }

    public void setPasswordProxy(String passwordProxy) {
        this.passwordProxy = passwordProxy;
    }

    public String getProxy() {
        return this.proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getProxyPort() {
        return this.proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * ArubaProxy reads this to skip sending in the applet runtime.
     */
    public int getRuntimetype() {
        return this.runtimeType;
    }

    public String getUserProxy() {
        return this.userProxy;
    }

    public void setUserProxy(String userProxy) {
        this.userProxy = userProxy;
    }

    /**
     * Always null, so no password or other protection parameter travels with this
     * LoadStoreParameter.
     */
    public KeyStore.ProtectionParameter getProtectionParameter() {
        return null;
    }

    public String getPasswordAS() {
        return this.passwordAS;
    }

    public void setPasswordAS(String passwordAS) {
        this.passwordAS = passwordAS;
    }

    public String getSession() {
        return this.session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
