package it.ralvanex.ca.provider.remotesign;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class RSHostVerify implements HostnameVerifier {

    public boolean verify(String hostname, SSLSession session) {
        /*
         * l'host non viene verificato perche' non e' detto che sia esattamente
         * uguale a quello specificato
         */
        boolean blnReturn = true;

        return blnReturn;
    }
}
