package it.ralvanex.ca.provider.remotesign;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.utils.URLUtils;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ASConnection {
	private static Random random = null;
	static {
		random = new Random();
		
		
	}
	
	/**
	 * Invia la richiesta xml specificata, scegliendo randomicamente quale url utilizzare tra i due presenti come parametro;
	 * in caso di risposta vuota effettua un ulteriore tentativo con url alternativo
	 *
	 * @param xml xml da inviare
	 * @param config oggetto di configurazione
	 * @return oggetto con url e xml di risposta
	 */
	 static public sendXmlReturn sendXML(String xml, ConfigParameter config)
	{
		sendXmlReturn ret = new sendXmlReturn();			
		String urlUsed1 = "", urlUsed2 = "";
		ret.setUrl("");
		ret.setXml("");
		//Scelgo randomicamente quale URL passare per primo
		if (random.nextInt(2) == 0)
		{
			urlUsed1 = config.getServerAS();
			urlUsed2 = config.getServerAS2();
		}
		else
		{
			urlUsed1 = config.getServerAS2();
			urlUsed2 = config.getServerAS();
		}
		
		ret.setXml(sendXMLUrl(urlUsed1, xml, config));
		// sendXMLUrl returns "" on any exception, so an empty reply counts as a failure and the
		// other server is tried once. If both fail, url stays "".
		if (ret.getXml().equals(""))
		{
			ret.setXml(sendXMLUrl(urlUsed2, xml, config));
			if (!ret.getXml().equals(""))
			{
				ret.setUrl(urlUsed2);
			}
		}
		else
		{
			ret.setUrl(urlUsed1);
		}

		return ret;
	}
	 
	 /**
	  * Invia la stringa xml specificata all'indirizzo fornito e restituisce la risposta
	  *
	  * @param Url indirizzo a cui inviare la richiesta
	  * @param xmlString xml da inviare
	  * @param config oggetto di configurazione
	  * @return stringa di risposta avuta dal server, vuota in caso di errore
	  */
	  static public String sendXMLUrl(String Url, String xmlString, ConfigParameter config)
	{
		// Stays "" when the download or the conversion throws; callers treat "" as a failure.
		String ret = "";
		try
		{
			// The request and the reply are both converted with the platform default charset.
			byte[] result = URLUtils.downloadUrl(Url, xmlString.getBytes(), config, "RS");


			ret = new String(result);
		}
		catch (Exception ex)
		{
			Logger.getLogger(ASConnection.class.getName()).log(Level.SEVERE, null, ex);

		}

		return ret;
	}
}
