/*
 * Runs a manual check: depending on lockInstance's result it either stops with an exception, or
 * builds an application-type ConfigParameter, prints its user directory and the class path, sets
 * HTTP and SOCKS proxy values, saves them, and then fetches CRLs through URLUtils using that
 * configuration.
 */
package it.ralvanex.ca.utils.test;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.utils.LockApplication;
import it.ralvanex.ca.utils.URLUtils;

import lombok.SneakyThrows;

public class TestConfig {
	/**
	 * Lombok lets main throw the checked Exception below without declaring it.
	 */
	@SneakyThrows
	public static void main(String[] args) {
		// A true result ends the run by throwing, so only a false result reaches the configuration
		// and download steps.
		if (LockApplication.lockInstance("look")) {
			System.out.println("solo");
			throw new Exception("crash");
		} else {
			System.out.println("bloccata");

			ConfigParameter pa = new ConfigParameter(ConfigParameter.CONFIG_RUNTIMETYPE_APP);
			System.out.println(pa.getUserdir());
			System.out.println(System.getProperty("java.class.path"));
			pa.setProxy("192.168.46.11");
			pa.setProxyPort("808");
			pa.setUserProxy("Pippo");
			pa.setPasswordProxy("password");
			pa.setSocksProxy("192.168.46.11");
			pa.setSocksProxyPort("1080");
			pa.setSocksUserProxy("Pippo");
			pa.setSocksPasswordProxy("password");
			pa.save();

			// The same LDAP address is requested twice in a row; the third call uses HTTP.
			URLUtils.downloadUrl("ldap://ldap2.infocamere.it/cn=InfoCamere Firma Qualificata CRL03,ou=Certificatore Accreditato del Sistema Camerale,o=InfoCamere SCpA,c=IT?certificateRevocationList",
							null, pa, "CRL");

			URLUtils.downloadUrl("ldap://ldap2.infocamere.it/cn=InfoCamere Firma Qualificata CRL03,ou=Certificatore Accreditato del Sistema Camerale,o=InfoCamere SCpA,c=IT?certificateRevocationList",
							null, pa, "CRL");
			System.gc();
			URLUtils.downloadUrl("http://onsitecrl.example/CertificationAuthorityB/LatestCRL.crl",
					null, pa, "CRL");

		}

	}
}
