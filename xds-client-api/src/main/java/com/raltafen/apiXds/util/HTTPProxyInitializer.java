package com.raltafen.apiXds.util;

import com.raltafen.apiXds.XDSException;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe permettant d'initialiser le proxy, si besoin.
 * 
 *  
 */
public class HTTPProxyInitializer {

	private Log log = LogFactory.getLog(this.getClass());

	private static HTTPProxyInitializer m_instance;

	/**
	 * Missing keys come back null; a failed init is logged as a warning and the instance is still
	 * created.
	 */
	private HTTPProxyInitializer() {
		try {
			String proxyHost = PropertiesLoader.getInstance().getProperty(
					"xds-dmp.api.proxy.host");
			String proxyPort = PropertiesLoader.getInstance().getProperty(
					"xds-dmp.api.proxy.port");
			String httpsProxyHost = PropertiesLoader.getInstance().getProperty(
					"xds-dmp.api.https.proxy.host");
			String httpsProxyPort = PropertiesLoader.getInstance().getProperty(
					"xds-dmp.api.https.proxy.port");
			String proxyUsername = PropertiesLoader.getInstance().getProperty(
					"xds-dmp.api.proxy.username");
			String proxyPassword = PropertiesLoader.getInstance().getProperty(
					"xds-dmp.api.proxy.password");
			init(proxyHost, proxyPort, httpsProxyHost, httpsProxyPort, proxyUsername, proxyPassword);
		} catch (XDSException ex) {
			log.warn(ex.getMessage(), ex);
		}
	}

	/**
	 * @return instance
	 */
	public static HTTPProxyInitializer getInstance() {
		if (m_instance == null)
			m_instance = new HTTPProxyInitializer();
		return m_instance;
	}

	/**
	 * Méthode qui initialise le proxy.
	 * @param proxyHost nom du proxy à utiliser, null si aucun.
	 * @param proxyPort port du proxy à utiliser.
	 * @throws XDSException en cas de problème.
	 */
	public void init(final String proxyHost, String proxyPort,
			final String httpsProxyHost, String httpsProxyPort)
			throws XDSException {
		// No credentials are passed, so no Authenticator is installed and any existing default
		// stays in place.
		init(proxyHost, proxyPort, httpsProxyHost, httpsProxyPort, null, null);
	}
	
	/**
	 * Méthode qui initialise le proxy.
	 * @param proxyHost nom du proxy à utiliser, null si aucun.
	 * @param proxyPort port du proxy à utiliser.
	 * @param proxyUsername The username for proxy authentication or null.
	 * @param proxyPassword The password for proxy authentication or null.
	 * @throws XDSException en cas de problème.
	 */
	public void init(final String proxyHost, String proxyPort,
			final String httpsProxyHost, String httpsProxyPort, 
			final String proxyUsername, final String proxyPassword)
			throws XDSException {
		log.debug("init(" + proxyHost + ", " + proxyPort + ", " + httpsProxyHost + ", " + httpsProxyPort + ", " + proxyUsername + ", " + (proxyPassword == null ? "null" : "****") + ")");
		try {
			// The port is set only together with a non-blank host. System.setProperty rejects a
			// null value with NullPointerException, so a host without a port fails here and is
			// wrapped in XDSException.
			if (proxyHost != null && proxyHost.trim().length() != 0) {
				// Pour JAXR
				System.setProperty("com.sun.xml.registry.http.proxyHost",
						proxyHost);
				System.setProperty("com.sun.xml.registry.http.proxyPort",
						proxyPort);

				// Autre propriétés proxy http
				System.setProperty("http.proxyHost", proxyHost);
				System.setProperty("http.proxyPort", proxyPort);
			}
		} catch (Exception e) {
			String message = "Erreur à l'affectation du proxy : " + proxyHost
					+ " : " + proxyPort + e.getMessage();
			throw new XDSException(message, e);
		}

		try {
			// Independent of the HTTP block, so an HTTPS proxy can be set without an HTTP one. If
			// the HTTP block threw, this block is never reached.
			if (httpsProxyHost != null && httpsProxyHost.trim().length() != 0) {
				// Pour JAXR
				System.setProperty("com.sun.xml.registry.https.proxyHost",
						httpsProxyHost);
				System.setProperty("com.sun.xml.registry.https.proxyPort",
						httpsProxyPort);
				// Autre propriétés proxy https
				System.setProperty("https.proxyHost", httpsProxyHost);
				System.setProperty("https.proxyPort", httpsProxyPort);
			}
		} catch (Exception e) {
			String message = "Erreur à l'affectation du proxy https: "
					+ httpsProxyHost + " : " + httpsProxyPort + e.getMessage();
			throw new XDSException(message, e);
		}

		// Installed whenever a username is given, even with no proxy host.
		// Authenticator.setDefault replaces the JVM-wide default; this one returns the same
		// credentials for every request, and a null password is sent as an empty one.
		if (proxyUsername != null) {
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(proxyUsername,
							proxyPassword==null ? new char[0] : proxyPassword.toCharArray());
				}
			});
		} 
	}

}
