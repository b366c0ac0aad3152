package it.ralvanex.ca.provider.remotesign;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class RSHostVerify implements HostnameVerifier {

    public boolean verify(String hostname, SSLSession session) {
        /*
         * HttpsURLConnection chiede qui solo quando l'host non e' tra quelli
         * del certificato: come il verificatore di default, lo rifiuta
         */
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
