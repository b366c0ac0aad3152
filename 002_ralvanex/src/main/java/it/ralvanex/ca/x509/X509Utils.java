package it.ralvanex.ca.x509;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.utils.Hex;
import it.ralvanex.ca.utils.URLUtils;
import it.ralvanex.epc.EpcStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

public class X509Utils {
	/**
	 * Questa procedura effettua le seguenti operazioni: - verifica della validit
	 * temporale del certificato; - verifica che il certificato sia firmato dal
	 * certificato radice; - ricerca dello stato di revoca/sospensione del
	 * certificato attraverso le CRL; - ricerca dello stato di revoca/sospensione
	 * del certificato attraverso le OCSP.
	 * 
	 * @param cert        Certificato da cercare
	 * @param ddate       data di validazione del certificato
	 * @param store       istanza dell'oggetto di gestione lista di certificati
	 * @param config      riferimento alle impostazioni locali (proxy)
	 * @param ischildroot Specifica che il certificato da verificare da firmato direttamente
	 *                    dal certificato radice
	 * @return Questo oggetto contiene il risultato delle seguenti verifiche: -
	 *         certificato scaduto o non ancora valido; - certificato revocato o
	 *         sospeso; - firma non valida
	 */
	public static X509Verify verifyX509(X509Certificate cert, Date ddate, EpcStore store,
			ConfigParameter config, boolean ischildroot) throws IOException {
		X509Verify verify = new X509Verify(cert);

		// **************************************************************************
		// Variabili utilizzate nella procedure seguenti
		// **************************************************************************
		Date start;
		X509Certificate rootcert = null;

		// **************************************************************************
		// Data di riferimento per la verifica del certificato
		// **************************************************************************
		/*
		 * Se viene passata una date la si utilizza per i control sul
		 * certificato elencati di seguiti altrimeti si utilizza la date
		 * corrente
		 */
		if (ddate != null) {
			start = ddate;
		} else {
			start = new Date();
		}

		// *******************************************************************************
		// Controllo temporale
		// *******************************************************************************
		/*
		 * Si controlla che il certificato sia valido nella date di riferimento
		 */
		try {
			cert.checkValidity(start);
			verify.setValidtime(true);
		} catch (Exception e1) {
			Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, e1);
		}

		// *******************************************************************************
		// Ricerca certificato radice
		// *******************************************************************************
		/*
		 * Cerca il certificato radice dalla lista di certificati
		 */
		try {
			if (cert.getIssuerDN().equals(cert.getSubjectDN())) {
				try {
					cert.verify(cert.getPublicKey());
				} catch (Exception e1) {
					rootcert = store.retriveroot(cert);
				}
			} else {
				rootcert = store.retriveroot(cert);
			}
		} catch (Exception e1) {
			Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, e1);
		}

		// *******************************************************************************
		// Verifica con il certificato radice valido
		// *******************************************************************************
		/*
		 * Se e' stato trovato il certificato radice effettua ricorsivamente
		 * tutti i controllo sul certificato padre, procede con la ricerca del
		 * certificato radice, effettua il controllo della firma, effettua la
		 * ricerca dello stato di revoca.
		 */
		if (rootcert != null) {
			verify.setValidroot(true);

			// **************************************************************************
			// Verifica il certificato radice (verifica ricorsiva)
			// **************************************************************************
			verify.setRoot(verifyX509(rootcert, ddate, store, config, true));

			// **************************************************************************
			// Verifica della firma digitale
			// **************************************************************************
			try {
				cert.verify(rootcert.getPublicKey());
				verify.setValidsign(true);
			} catch (Exception e1) {
				Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, e1);
			}

			// **************************************************************************
			// Ricerca dello stato di revoca/sospensione attraverso l'OCSP
			// **************************************************************************
			int code = retriveOCSPStatus(cert, rootcert, start, config);
			verify.setOcspstatus(code);
			if ((verify.getCrlstatus() < 0) && (code >= 0)) {
				verify.setCertstatus(code);
			}

			// **************************************************************************
			// Ricerca dello stato di revoca/sospensione attraverso le CRL
			// **************************************************************************
			if ((!config.getPreferOCSP().equals("S")) || (code < 0)) {
				code = retriveCRLStatus(cert, rootcert, start, config);
				verify.setCrlstatus(code);
				if (code >= 0) {
					verify.setCertstatus(code);
				}
			}
			
		// *******************************************************************************
		// Verifica di certificato firmato
		// *******************************************************************************
		/*
		 * Se e' stato chiamato con il parametro ischildroot significa che dobiamo
		 * trattare il certificato a cui fare il controllo come se fosse
		 * il certificato radice.
		 */
		} else {
			if (ischildroot) {
				verify.setValidroot(true);

				// **************************************************************************
				// Verifica della firma digitale
				// **************************************************************************
				try {
					cert.verify(cert.getPublicKey());
					verify.setValidsign(true);
				} catch (Exception e1) {
					Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, e1);
				}

				// **************************************************************************
				// Ricerca dello stato di revoca/sospensione attraverso l'OCSP
				// **************************************************************************
				int code = retriveOCSPStatus(cert, rootcert, start, config);
				verify.setOcspstatus(code);
				if ((verify.getCrlstatus() < 0) && (code >= 0)) {
					verify.setCertstatus(code);
				}

				// **************************************************************************
				// Ricerca dello stato di revoca/sospensione attraverso le CRL
				// **************************************************************************
				if ((!config.getPreferOCSP().equals("S")) || (code < 0)) {
					code = retriveCRLStatus(cert, rootcert, start, config);
					verify.setCrlstatus(code);
					if (code >= 0) {
						verify.setCertstatus(code);
					}
				}

			} else {
				verify.setValidroot(false);
				verify.setValidsign(false);
			}
		}

		return verify;
	}

	/**
	 * This function allows to retrive the CRL URL, the value is given from the certificate CRLDistPoint extension.
	 * 
	 * @param x509 the x509 certificate.
	 * @return the CRL URL. 
	 */
	public static String retriveCRLUrl(X509Certificate x509) {
		String cRLDistributionUrl = null;
		try {
			byte[] crlDistributionPointsDerEncodedArray = x509.getExtensionValue(X509Extensions.CRLDistributionPoints
					.getId());
			if (crlDistributionPointsDerEncodedArray != null) {
				ASN1Object dp = X509ExtensionUtil.fromExtensionValue(crlDistributionPointsDerEncodedArray);
				CRLDistPoint distPoint = new CRLDistPoint((ASN1Sequence) dp);
				DistributionPoint[] distributionPoints = distPoint.getDistributionPoints();
				for (int k = 0;k<distributionPoints.length;k++) {
					ASN1Sequence names = (ASN1Sequence) distributionPoints[k].getDistributionPoint().getName().getDERObject();
					DERTaggedObject name = (DERTaggedObject) names.getObjectAt(0).getDERObject();
					DERObject uri = name.getObjectParser(6, true).getDERObject();
					cRLDistributionUrl = uri.toString();
					if( cRLDistributionUrl.startsWith("http") || cRLDistributionUrl.startsWith("ldap") )
						break;
					cRLDistributionUrl = null;
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, ex);
		}
		return cRLDistributionUrl;
	}

	/**
	 * This functionc allows to retriv the OCS URL. the value ia given from the certificate AuthorityInfoAccess extension. 
	 * @param x509 the x509 certificate.
	 * @return the OCSP URL.
	 */
	public static String retriveOCSPUrl(X509Certificate x509)
	{
		String ocspUrl = null;
		try{
			byte[] aiaValue = x509.getExtensionValue(X509Extensions.AuthorityInfoAccess.getId());
			if( aiaValue != null )
			{
				ASN1Object aia = X509ExtensionUtil.fromExtensionValue(aiaValue);
				ocspUrl =((DERTaggedObject) (new AuthorityInformationAccess((ASN1Sequence) aia)).getAccessDescriptions()[0].getAccessLocation().getDERObject()).getObjectParser(6, true).getDERObject().toString();	
				System.out.println(ocspUrl);
			}
		}
		catch(Exception ex)
		{
			Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, ex);
		}
		return ocspUrl;
	}

	/**
	 * This function allows to downloads the OCSP Response for a given certificate. 
	 * @param url the OCSP URL.
	 * @param ocspRequest the OCSP Request.
	 * @param config Configuration
	 * @return the OCSP Response.
	 */
	public static OCSPResp downloadOCSP(String url, byte[] ocspRequest, ConfigParameter config) {
		OCSPResp ocspResponse = null;
		try {
			Proxy proxy = null;
			if ((config.getProxy() != null) && (!config.getProxy().equals(""))) {
				if ((config.getProxyPort() != null) && !config.getProxyPort().equals("")) {
					proxy = new Proxy(Proxy.Type.HTTP,
							new InetSocketAddress(config.getProxy(), Integer.parseInt(config.getProxyPort())));
				} else {
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxy(), 8080));
				}
			}
			if (!url.endsWith("/")) {
				url += "/";
			}
			URL ocspUrl = new URL(url);
			URLConnection con;
			if (proxy == null) {
				con = ocspUrl.openConnection();
			} else {
				con = ocspUrl.openConnection(proxy);
			}
			HttpURLConnection httpConn = (HttpURLConnection) con;
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Content-Type", "application/ocsp-request");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			OutputStream out = con.getOutputStream();
			out.write(ocspRequest);
			out.close();
			InputStream in = con.getInputStream();
			ocspResponse = new OCSPResp(in);
		} catch (Exception ex) {
			Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, ex);
		}
		return ocspResponse;
	}

	/**
	 * This function allows to downloads the CRL for a given URL, using a local cache when enabled. 
	 * @param url the URL from where it dowenloads the CRL.
	 * @param config configuration
	 * @return the CRL.
	 */
	public static X509CRL downloadCRL(String url, ConfigParameter config){
		X509CRL crl = null;
		try {
			if(config.getCacheCRL().equals("S")) {
				Digest dig = new SHA512Digest(); 
				byte[] digest = new byte[dig.getDigestSize()];
				dig.update(url.getBytes(), 0, url.getBytes().length);
				dig.doFinal(digest, 0);
				String folder = System.getProperty("user.home") + File.separator + ".arDigiSign";
				File dircache = new File(folder);
				if(!dircache.exists()) {
					dircache.mkdir();
				}
				File cache = new File(folder +File.separator+ Hex.getHex(digest)+".crl"); 
				if(cache.exists()) {
					FileInputStream inCache = new FileInputStream(cache);
					try {
						crl = (X509CRL) EpcStore.getCf().generateCRL(inCache);
					} finally {
						inCache.close();
					}
					if (crl.getNextUpdate().after(new Date())) {
						return crl;
					}
				}
				byte[] crlBytes = URLUtils.downloadUrl(url, null, config, "CRL");
				InputStream origCRL = new ByteArrayInputStream(crlBytes);
				crl = (X509CRL) EpcStore.getCf().generateCRL(origCRL);
				FileOutputStream outcache = new FileOutputStream(cache);
				outcache.write(crlBytes);
				outcache.close();
			} else {
				byte[] crlBytes = URLUtils.downloadUrl(url, null, config, "CRL");
				InputStream origCRL = new ByteArrayInputStream(crlBytes);
				crl = (X509CRL) EpcStore.getCf().generateCRL(origCRL);
			}
		} catch (Exception ex) {
			Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, ex);
		}
		return crl;
	}

	/**
	 * This function allows to verify the certificate status (revoked or suspended),  using the OCSP protocol.
	 * @param x509 the certificate to verify
	 * @param issuerx509 the father certificate
	 * @param start verification date
	 * @param config configuration
	 * @return certificate status: 0 status ok; 1 status revoked; 6 status suspended; -1 error; -2 URL not found; -3 Error on OCSP response; -6 OCSP response doesn't contain suitable certificates. 
	 */
	public static int retriveOCSPStatus(X509Certificate x509,X509Certificate issuerx509,Date start,ConfigParameter config)
	{
		int rst = X509Verify.CERT_STATUS_UNKNOW;
		try{
			String url = retriveOCSPUrl(x509);
			if( url != null )
			{
				BigInteger serial = x509.getSerialNumber();
				CertificateID certID = new CertificateID(CertificateID.HASH_SHA1, issuerx509, serial);
				OCSPReqGenerator reqGen = new OCSPReqGenerator();
				reqGen.addRequest(certID);
				BigInteger nonceValue = BigInteger.valueOf(System.currentTimeMillis());
				Vector oids = new Vector();
				Vector values = new Vector();
				oids.add(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
				values.add(new X509Extension(false, new DEROctetString(nonceValue.toByteArray())));
				reqGen.setRequestExtensions(new X509Extensions(oids, values));
				OCSPReq ocspRequest = reqGen.generate();
				OCSPResp ocspResponse = downloadOCSP(url,ocspRequest.getEncoded(),config);
				if( ocspResponse != null )
				{
					BasicOCSPResp basicOcspResponse = (BasicOCSPResp) ocspResponse.getResponseObject();

					boolean responseVerified = true;
					X509Certificate[] respCerts = basicOcspResponse.getCerts(BouncyCastleProvider.PROVIDER_NAME);
					if( respCerts == null || respCerts.length == 0 )
					{
						//risposta OCsp firmata direttamente dal certificato padre
						try{
							responseVerified = basicOcspResponse.verify(issuerx509.getPublicKey(), BouncyCastleProvider.PROVIDER_NAME);
						}
						catch(Exception ex)
						{
							responseVerified = false;
						}
						respCerts = new X509Certificate[0];
					}
					for( X509Certificate respCert : respCerts )
					{
						//verifico che il certificato contenuto nella risposta a OCsp possa servire
						try{
							respCert.verify(issuerx509.getPublicKey());
							if( !basicOcspResponse.verify(respCert.getPublicKey(), BouncyCastleProvider.PROVIDER_NAME) )
							{
								responseVerified = false;
								break;
							}
						}
						catch(Exception ex)
						{
							responseVerified = false;
							break;
						}
					}
					if( responseVerified )
					{
						RevokedStatus status = null;
						SingleResp single = null;
						for (SingleResp resp : basicOcspResponse.getResponses()) {
							if (resp.getCertID().equals(certID)) {
								single = resp;
							}
						}
						byte[] nonce = basicOcspResponse.getExtensionValue(OCSPObjectIdentifiers.id_pkix_ocsp_nonce.getId());
						//controllo il certificato contenuto nella risposta OCsp
						if (single == null || (nonce != null && !Arrays.equals(nonce, ocspRequest.getExtensionValue(OCSPObjectIdentifiers.id_pkix_ocsp_nonce.getId())))
								|| (single.getNextUpdate() != null && single.getNextUpdate().before(new Date()))) {
							// no answer for this certificate, an answer to another request (nonce) or one out of date
							rst = X509Verify.CERT_STATUS_NETWORK_ERROR;
						} else if (single.getCertStatus() != null) {
							status = (RevokedStatus)single.getCertStatus();
							if (status.getRevocationTime().before(start)) {
								// 6 = certificato sospeso (certificateHold)
								if( status.hasRevocationReason() && status.getRevocationReason() == CRLReason.certificateHold )
									rst = X509Verify.CERT_STATUS_SUSPEND;
								else
									rst = X509Verify.CERT_STATUS_REVOKED;
							}
							else
							{
								rst = X509Verify.CERT_STATUS_OK;
							}
						}
						else
						{
							rst = X509Verify.CERT_STATUS_OK;
						}
					}
					else
					{
						rst = X509Verify.CERT_STATUS_OCSP_SIGNERROR;
					}

				}
				else
				{
					rst = X509Verify.CERT_STATUS_NETWORK_ERROR;
				}
			}
			else
			{
				rst = X509Verify.CERT_STATUS_EXTENSION_NOTFOUND;
			}
		}
		catch(Exception ex)
		{
			Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, ex);
		}
		return rst;
	}

	/**
	 * This function allows to retriv thu reason code from the CRL entry.  
	 * @param entry the CRL entry.
	 * @return the reason code: -1 error; 1 unspecified; 6 certificate suspended.
	 */
	public static int getReasonCode(X509CRLEntry entry){
		byte rstcode = -1;
			try{
				byte[] token = entry.getExtensionValue(X509Extensions.ReasonCode.getId());
				if( token == null )
					rstcode = 1; // no reason code: unspecified
				else if( token.length == 5 )
				{
					// 6 = certificateHold
					if (token [4] == CRLReason.certificateHold)
						rstcode = token [4];
						else rstcode = 1;
				}
			}
			catch(Exception ex)
			{
				Logger.getLogger(X509Utils.class.getName()).log(Level.SEVERE, null, ex);
			}
		return rstcode;
	}

	/**
	 * This function allows to verify the certificate status (revoked or suspended),  using the CRL protocol.
	 * @param x509 the certificate to verify
	 * @param issuerx509 the father certificate
	 * @param start verification date
	 * @param config configuration
	 * @return certificate status: 0 status ok; 1 status revoked; 6 status suspended; -1 unreadable reason code; -2 URL not found; -3 Error onCRL ; -4 Error on validity time of CRL; -5 Error on CRLsignature. 
	 */
	public static int retriveCRLStatus(X509Certificate x509,X509Certificate issuerx509, Date start,ConfigParameter config) {
		int status = X509Verify.CERT_STATUS_UNKNOW;
		String cRLDistributionUrl = retriveCRLUrl(x509);
		if (cRLDistributionUrl != null) {
			System.out.println(cRLDistributionUrl);
			X509CRL crl = downloadCRL(cRLDistributionUrl, config);
			if (crl != null) {
				boolean crlVerified = true;
				try {
					crl.verify(issuerx509.getPublicKey());
				} catch (Exception ex) {
					crlVerified = false;
				}
				if (crlVerified) {
					if (crl.getNextUpdate().compareTo(start) > 0) {
						X509CRLEntry entry = crl.getRevokedCertificate(x509);
						if (entry == null) {
							status = X509Verify.CERT_STATUS_OK;
						} else if (entry.getRevocationDate().after(start)) {
							status = X509Verify.CERT_STATUS_OK;
						} else {
							status = getReasonCode(entry);
						}
					} else {
						status = X509Verify.CERT_STATUS_CRL_EXPIRED;//errore crl scaduta
					}
				} else {
					status = X509Verify.CERT_STATUS_CRL_SIGNERROR;//errore firma crl non valida
				}

			} else {
				status = X509Verify.CERT_STATUS_NETWORK_ERROR;//errore crl
			}
		} else {
			status = X509Verify.CERT_STATUS_EXTENSION_NOTFOUND;//errore url
		}
		return status;
	}
}
