/*
 * Gives Java's networking the credentials stored in a ConfigParameter when a connection asks for a
 * password. getPasswordAuthentication logs the request details and then picks SOCKS proxy
 * credentials, HTTP proxy credentials, or TSA credentials when the request targets the configured
 * TSA host and port. Otherwise it returns null, so no credentials are supplied.
 */
package it.ralvanex.ca.utils;

import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleAutenticator extends Authenticator {

    private ConfigParameter config = null;

    public SimpleAutenticator(ConfigParameter config) {
        super();
        this.config = config;

    }




    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        Logger.getLogger(SimpleAutenticator.class.getName()).log(Level.INFO, "Protocol:" + getRequestingProtocol());
        Logger.getLogger(SimpleAutenticator.class.getName()).log(Level.INFO, "Prompt:" + getRequestingPrompt());
        Logger.getLogger(SimpleAutenticator.class.getName()).log(Level.INFO, "Scheme:" + getRequestingScheme());
        Logger.getLogger(SimpleAutenticator.class.getName()).log(Level.INFO, "Type:" + getRequestorType().toString());

        PasswordAuthentication retval = null;
        // SOCKS credentials are given only when a SOCKS host is set. The user name may still be
        // empty.
        if(getRequestingProtocol().toUpperCase().startsWith("SOCKS")){
            if(this.config.getSocksProxy() != null &&
                !this.config.getSocksProxy().equals(""))
                retval = new PasswordAuthentication(this.config.getSocksUserProxy(), this.config.getSocksPasswordProxy().toCharArray());
        }
        // A "HTTP" prefix matches both "http" and "https" requests.
        if(getRequestingProtocol().toUpperCase().startsWith("HTTP")){
            // RequestorType.PROXY prints as "PROXY". Proxy credentials need a non-empty proxy
            // user, and a server request gets TSA credentials only if it targets the TSA.
            if(getRequestorType().toString().toUpperCase().equals("PROXY")){
                if(this.config.getUserProxy() != null &&
                    !this.config.getUserProxy().equals(""))
                    retval = new PasswordAuthentication(this.config.getUserProxy(), this.config.getPasswordProxy().toCharArray());
            }
            else if(isTsaRequest())
                retval = new PasswordAuthentication(this.config.getTSAUser(), this.config.getTSAPassword().toCharArray());

        }
        return retval;
    }

    /**
     * The host comes from getRequestingHost, or failing that from the requesting URL, and is
     * compared case-insensitively. A TSA URL with no port uses its scheme's default. For https
     * that is 443, so a request on 443 matches and one on 8443 does not.
     */
    private boolean isTsaRequest() {
        String tsaUrl = this.config.getTSAUrl();
        if (tsaUrl == null)
            return false;
        try {
            URL tsa = new URL(tsaUrl);
            String host = getRequestingHost();
            if (host == null && getRequestingURL() != null)
                host = getRequestingURL().getHost();
            if (host == null || !host.equalsIgnoreCase(tsa.getHost()))
                return false;
            int port = tsa.getPort() != -1 ? tsa.getPort() : tsa.getDefaultPort();
            return getRequestingPort() == port;
        } catch (MalformedURLException ex) {
            return false;
        }
    }
    
}
