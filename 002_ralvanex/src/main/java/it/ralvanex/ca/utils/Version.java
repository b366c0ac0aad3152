package it.ralvanex.ca.utils;

public class Version {
	/**
	 * Restituisce la versione del modulo.
	 * 
	 * @return la versione del modulo
	 */
	public static String getVersion() {
		return "2.1.0";
	}
}
