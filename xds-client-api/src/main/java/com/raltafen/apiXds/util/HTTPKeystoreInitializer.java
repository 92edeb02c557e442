package com.raltafen.apiXds.util;

import com.raltafen.apiXds.XDSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe permettant d'initialiser le keyStore ssl, si besoin.
 * 
 * 
 */
public class HTTPKeystoreInitializer {

	private Log log = LogFactory.getLog(this.getClass());

	private static HTTPKeystoreInitializer m_instance;

	/**
	 * Reads the path and password from apiXds.properties; a failure is only logged, so getInstance
	 * still returns an instance.
	 */
	private HTTPKeystoreInitializer() {
		try {
			String trustStorePath = PropertiesLoader.getInstance().getProperty(
					"xds-dmp.api.ssl.truststore.path");
			String trustStorePassword = PropertiesLoader.getInstance()
					.getProperty(
							"xds-dmp.api.ssl.truststore.password");
			init(trustStorePath, trustStorePassword);
		} catch (XDSException ex) {
			log.warn(ex.getMessage(), ex);
		}
	}

	/**
	 * @return instance
	 */
	public static HTTPKeystoreInitializer getInstance() {
		if (m_instance == null)
			m_instance = new HTTPKeystoreInitializer();
		return m_instance;
	}

	/**
	 * Méthode qui initialise le keyStore ssl.
	 * @param trustStore la truststore à utiliser, null si aucune.
	 * @param trustStorePassword Mot de passe du trustStore ou null
	 * @throws XDSException en cas de problème.
	 */
	public void init(String trustStore, String trustStorePassword)
			throws XDSException {
		log.debug("init(" + trustStore + ", " + (trustStorePassword == null ? "null" : "****") + ")");
		try {
			// Both values must be non-blank, otherwise nothing is set and the JVM keeps its
			// current trust store. These properties are JVM-wide and JSSE reads them when the
			// default SSL context is first created, so this must run before the first HTTPS
			// connection.
			if (trustStore != null && trustStore.trim().length() != 0
					&& trustStorePassword != null
					&& trustStorePassword.trim().length() != 0) {
				System.setProperty("javax.net.ssl.trustStore", trustStore);
				System.setProperty("javax.net.ssl.trustStorePassword",
						trustStorePassword);
			}

		} catch (Exception e) {
			String message = "Erreur à l'affectation du trustStore : "
					+ trustStore + " : " + e.getMessage();
			throw new XDSException(message, e);
		}
	}
}
