/*
 * Pins server trust to one CA certificate, embedded as PEM text and parsed once when the class
 * loads. checkServerTrusted accepts a chain only if its first certificate's signature verifies
 * against that CA's public key and its validity period covers the current time. getAcceptedIssuers
 * exposes the same one-element array.
 */
package it.ralvanex.ca.provider.remotesign;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ASTrustManager implements TrustManager, X509TrustManager {

	
	
	/**
	 * Shared by every instance. It holds the parsed CA certificate at index 0, or is null when
	 * parsing failed in the static block.
	 */
	private static X509Certificate certificates[] = null;

	static {
		//Inizializza la lista dei certificati validamente riconosciuti dal punto di vista del WebService del remote Sign

		
		CertificateFactory cf;
		
		try {
			cf = CertificateFactory.getInstance("X.509");
			certificates = new X509Certificate[1];
			
			byte[] pemCert;

				pemCert = ("-----BEGIN CERTIFICATE-----\n"
						+ "MIIEpjCCA46gAwIBAgIQaROHsnolGR1KH7nA4AD/eDANBgkqhkiG9w0BAQUFADBt\n"
						+ "MQswCQYDVQQGEwJJVDEYMBYGA1UECgwPQXJ1YmFQRUMgUy5wLkEuMSgwJgYDVQQL\n"
						+ "DB9TZXJ2aXppIGRpIGNlcnRpZmljYXppb25lIFNTTCAxMRowGAYDVQQDDBFBcnVi\n"
						+ "YVBFQyBTU0wgQ0EgMTAeFw0wOTAxMjkwMDAwMDBaFw0yOTAxMjkyMzU5NTlaMG0x\n"
						+ "CzAJBgNVBAYTAklUMRgwFgYDVQQKDA9BcnViYVBFQyBTLnAuQS4xKDAmBgNVBAsM\n"
						+ "H1NlcnZpemkgZGkgY2VydGlmaWNhemlvbmUgU1NMIDExGjAYBgNVBAMMEUFydWJh\n"
						+ "UEVDIFNTTCBDQSAxMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8giP\n"
						+ "3QQJu7+gEZKKReAQ+Kwid7k/+YvN1+rS2oulGmFkT23FoeNyyzh4BmLBkTQUFrm6\n"
						+ "1a2RCRFvUs6hxqDzGGeGkuM7kLrlYtaUpF/8zJn3y23UQiEvkgvLnr9JdNdweY8Y\n"
						+ "EfabuNNBd4AXmekFmHYFJDpLclwmKqn4rCV/i6Fwh4683KsqwctNNSm2GlTeyAlI\n"
						+ "I+B8BIikhieO25DXVGj6gNvl/3KM7t82kHHzRspMlcn7K43bqHMq2pOaG0oVVv3b\n"
						+ "yuofp3LNKxsjnWxhGGF8r+Ww2wjIf7cR+202cznLSN9u40MkZmHz8q7/JSfffe5f\n"
						+ "Oyb/HSbfT5zTozAnKwIDAQABo4IBQDCCATwwPwYIKwYBBQUHAQEEMzAxMC8GCCsG\n"
						+ "AQUFBzABhiNodHRwOi8vb2NzcC5hcnViYXBlYy50cnVzdGl0YWxpYS5pdDASBgNV\n"
						+ "HRMBAf8ECDAGAQH/AgEAMEYGA1UdIAQ/MD0wOwYKKwYBBAGB6C0BBTAtMCsGCCsG\n"
						+ "AQUFBwIBFh9odHRwczovL2NhLmFydWJhcGVjLml0L2Nwcy5odG1sMG4GA1UdHwRn\n"
						+ "MGUwY6BhoF+GXWh0dHA6Ly9vbnNpdGVjcmwuYXJ1YmFwZWMudHJ1c3RpdGFsaWEu\n"
						+ "aXQvQXJ1YmFQRUNTcEFTZXJ2aXppZGljZXJ0aWZpY2F6aW9uZVNTTDEvTGF0ZXN0\n"
						+ "Q1JMLmNybDAOBgNVHQ8BAf8EBAMCAQYwHQYDVR0OBBYEFOtWZ91JO3FXNft1Ewnr\n"
						+ "WBluB5jMMA0GCSqGSIb3DQEBBQUAA4IBAQA07wpdJO9EiZ0O5eQ7VL6YTRRfB0dI\n"
						+ "9UVgtdZhBpPXJAymnTI1r3vumbbp2ypWlhtfJahXc5mBFhGu0jBFTeNGS9ZrECad\n"
						+ "gZWyNwZY0ZaGeSczrthpvbiakuGx/D54pKSyTimHBH2hyp7lA0qpD5H/XffVZSie\n"
						+ "V4d8zhCWI3o0B8H5jd2cCUZipXfJAujaZvznjLwvkBHOWsvWavL/sNdoE+4lrz2F\n"
						+ "a0kTL1IQ97+mxKxEfdqtpr0bCmcjZ1SdhxWpj1wxOpEmluYpNnbGdepxZNzEnslP\n"
						+ "eGtPni2yaBUqNVLGMwUdpXKQgqvcg8gyCIKgxMPuWPWqCyMME85LiCOF\n"
						+ "-----END CERTIFICATE-----\n")
						.getBytes();
				// An X.509 CertificateFactory accepts the PEM form with its BEGIN/END lines, so
				// the text bytes are parsed directly with no separate Base64 step.
				certificates[0] = (X509Certificate) cf
						.generateCertificate(new ByteArrayInputStream(
								pemCert));
			} catch (CertificateException ex) {
				Logger.getLogger(ASTrustManager.class.getName()).log(
						Level.SEVERE, null, ex);
				// Reset so that a half-filled array is never exposed; getAcceptedIssuers then
				// returns null.
				certificates = null;
			}

	}
	

	public void checkClientTrusted(X509Certificate[] chain, String authType) {

	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

		try {
			// Checks only that the leaf, chain[0], carries a signature made with the pinned CA's
			// key; the rest of the chain is not read.
			chain[0].verify(certificates[0].getPublicKey());
		} catch (Exception ex){
			// Any failure from verify, such as a signature mismatch or an unsupported algorithm,
			// is reported as this single CertificateException without the original cause.
			throw new CertificateException("Certificato server non valido");
		}
		// Runs after the signature check. An expired or not-yet-valid leaf throws a
		// CertificateException subclass that propagates unchanged.
		chain[0].checkValidity();
	}

	public X509Certificate[] getAcceptedIssuers() {
		// Returns the static array itself, not a copy.
		return certificates;

	}

}
