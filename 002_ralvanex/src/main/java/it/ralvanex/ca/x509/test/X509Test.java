/*
 * Manual entry point that parses an embedded PEM certificate and passes it to
 * X509Utils.verifyX509, together with an EPC object built from a signed zip at a fixed local drive
 * path. The BouncyCastle provider is registered first, then the standard X.509 CertificateFactory
 * decodes the PEM bytes. Any failure, checked or not, propagates out of main through sneakyThrow,
 * so main needs no throws clause.
 */
package it.ralvanex.ca.x509.test;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.x509.X509Utils;
import it.ralvanex.epc.EPCUtils;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class X509Test {
    /**
     * The PEM text keeps its header, footer and embedded newlines, so the X.509 CertificateFactory
     * can decode it directly with each base64 line intact.
     */
    private static String certificatePem = "-----BEGIN CERTIFICATE-----\n"
            + "MIIEwjCCA6qgAwIBAgIQPboU83VCBJw/lYcoVa9jTzANBgkqhkiG9w0BAQsFADBr\n"
            + "MQswCQYDVQQGEwJJVDEYMBYGA1UECgwPQXJ1YmFQRUMgUy5wLkEuMSAwHgYDVQQL\n"
            + "DBdDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEgMB4GA1UEAwwXQXJ1YmFQRUMgUy5w\n"
            + "LkEuIE5HIENBIDEwHhcNMTEwMTE0MDAwMDAwWhcNMTQwMTEzMjM1OTU5WjCBsTEL\n"
            + "MAkGA1UEBhMCSVQxFTATBgNVBAoMDG5vbiBwcmVzZW50ZTEgMB4GA1UEAwwXVGVz\n"
            + "dFJhbWkyQ29nbiBUZXN0UmFtaTIxHDAaBgNVBAUTE0lUOkFBQUFBQTAwQTAwQTAw\n"
            + "MEExEjAQBgNVBCoMCVRlc3RSYW1pMjEWMBQGA1UEBAwNVGVzdFJhbWkyQ29nbjER\n"
            + "MA8GA1UELhMIMTAyNDQwNjkxDDAKBgNVBAwMA1NpZzCBnzANBgkqhkiG9w0BAQEF\n"
            + "AAOBjQAwgYkCgYEApjSZIDQeXG59oVp0j/VIOlGweSurrTXbXO5sSIHuSl8XYhyr\n"
            + "Wlrm8VDjdODsp7DiwQwh8q7sqr3xGBsfgBrOW3XYp4D0myfT+zg5E4+6mv8kToPl\n"
            + "onfnkLi+XMnkEvkIqQRn10Jdw4NbIhRTvab6HcZwdlQyQzXfOTx+olq4+AcCAwEA\n"
            + "AaOCAZ0wggGZMA4GA1UdDwEB/wQEAwIGQDAdBgNVHQ4EFgQUHLTFUdbH066shJCA\n"
            + "Lp+gzjVS8d8wRwYDVR0gBEAwPjA8BgsrBgEEAYHoLQEBATAtMCsGCCsGAQUFBwIB\n"
            + "Fh9odHRwczovL2NhLmFydWJhcGVjLml0L2Nwcy5odG1sMGkGA1UdHwRiMGAwXqBc\n"
            + "oFqGWGh0dHA6Ly9vbnNpdGVjcmwuYXJ1YmFwZWMudHJ1c3RpdGFsaWEuaXQvQXJ1\n"
            + "YmFQRUNTcEFDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5L0xhdGVzdENSTC5jcmwwLwYI\n"
            + "KwYBBQUHAQMEIzAhMAgGBgQAjkYBATALBgYEAI5GAQMCARQwCAYGBACORgEEMCEG\n"
            + "A1UdEQQaMBiBFnN1cHByb3RAY2EuYXJ1YmFwZWMuaXQwHwYDVR0jBBgwFoAUB61k\n"
            + "F0T2Axy/2KmvxtvTXjGeCfAwPwYIKwYBBQUHAQEEMzAxMC8GCCsGAQUFBzABhiNo\n"
            + "dHRwOi8vb2NzcC5hcnViYXBlYy50cnVzdGl0YWxpYS5pdDANBgkqhkiG9w0BAQsF\n"
            + "AAOCAQEALlKDy4NljXdyyUjNLobDyitzZpWR9M3l5VweZq3ckdaZFVNUtnmAhgyF\n"
            + "NQWx2KQUHDFHIcRxL3ohbPgK52q7szzEckEUJw75zliE/gwQteuo8Zl1nY8Q6q5B\n"
            + "n5lkUEj9mN2QSttHbVmh2DWy5ij0PC0Juj6xFw/TbSiEoIPPJEzmJZ7uSEdWOJY/\n"
            + "Z4Q4/ZzEap3WwgwHUO9RcANY4C3R6XvVZFdrTEek396ELS+BNAyu4Siaqr2lvl0s\n"
            + "3JtPt41uqDksFUq/872TFFAHqwV9sJBbH0rtKtpvcmcFZoW5RmR5yvIjj9g5bfcr\n"
            + "C04FLP/gzITdJZm+lLqWEwlaAjziSQ==\n" + "-----END CERTIFICATE-----\n";

    public static void main(final String[] args) {
        // Registers BouncyCastle before any parsing; Security.addProvider leaves the provider list
        // unchanged if a provider with that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
            // getBytes uses the platform default charset, which is enough here because PEM text is
            // plain ASCII.
            final byte[] certbytes = certificatePem.getBytes();
            final X509Certificate cert =
                    (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certbytes));
            // Passes null as the second argument and false as the last; the EPC object is read
            // from a signed zip at a hard-coded Windows path, so this only succeeds where that
            // file exists.
            X509Utils.verifyX509(cert, null, EPCUtils
                    .createEPCFromSignedZip("D:\\TestDiFirma\\LISTACER_20110110.zip.p7m"),
                            new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP), false);
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return is never produced and only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
