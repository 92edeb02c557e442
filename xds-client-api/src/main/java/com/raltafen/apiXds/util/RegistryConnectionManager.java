package com.raltafen.apiXds.util;

import com.raltafen.apiXds.XDSException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe permettant d'accéder à un ServiceRegistry.
 * Fait le lien entre l'application et la la factory JAXR.
 */
public class RegistryConnectionManager {

	/**
	 * Logs through commons-logging; the debug messages below only appear when the debug level is
	 * enabled.
	 */
	private static Log m_log = LogFactory.getLog(RegistryConnectionManager.class);

	private static RegistryConnectionManager instance;

	/**
	 * Shared by every manager, including those from newInstance(). getService(url) therefore locks
	 * on it while it sets properties and creates a connection.
	 */
	private static ConnectionFactory connectionFactory;

	private Connection connection;
	
	/**
	 * One cached connection per registry URL, kept for the life of this manager and never closed
	 * here. A null URL is a valid HashMap key.
	 */
	private Map<String, Connection> connectionMap = new HashMap<String, Connection>();

	/**
	 * Constructeur qui initialise l'utilisation de la SSL keystore et du proxy http/https
	 */
	private RegistryConnectionManager() {
		// Called only for their side effects: the SSL keystore and the HTTP/HTTPS proxy are set
		// before any registry connection is opened.
		HTTPKeystoreInitializer.getInstance(); // initialisation à partir des propriétés
		HTTPProxyInitializer.getInstance(); // initialisation à partir des propriétés
	}

	/**
	 * @return une nouvelle instance de RegistryConnectionManager
	 */
	public static RegistryConnectionManager newInstance() {
		// Each call gives a separate manager with its own connection cache. They all share the
		// static connection factory.
		return new RegistryConnectionManager();
	}
	
	/**
	 * @return l'instance de RegistryConnectionManager s'il y en a une, ou une nouvelle.
	 */
	public static synchronized RegistryConnectionManager getInstance() {
		if (instance == null)
			instance = new RegistryConnectionManager();
		return instance;
	}

	/**
	 * Retourne le service de service registry.
	 * Crée la connection si nécessaire à partir des propriétés.
	 * 
	 * @return service de connection registre.
	 * @throws XDSException en cas d'erreur de connection.
	 */
	public synchronized RegistryService getService() throws XDSException {
		try {
			if (connection == null) {
				m_log.debug("Initialisation de la connexion au registre");
				// The connection uses whatever properties the shared factory holds at this moment.
				// That may be the queryManagerURL last set by getService(url).
				if (connectionFactory == null)
					connectionFactory = ConnectionFactory.newInstance();
				connection = connectionFactory.createConnection();
			}
			return connection.getRegistryService();
		} catch (JAXRException jex) {
			// Every JAXR failure is wrapped with the REGISTRY_CONNECTION_EXCEPTION code.
			throw new XDSException(jex.getMessage(), jex,
					XDSException.REGISTRY_CONNECTION_EXCEPTION);
		}
	}
	
	/**
	 * Retourne le service de service registry.
	 * Crée la connection pour l'url si nécessaire et la conserve.
	 * 
	 * @param url url du registre.
	 * @return service de connection registre.
	 * @throws XDSException en cas d'erreur de connection.
	 */
	public synchronized RegistryService getService(String url) throws XDSException {
		m_log.debug("Entree dans la methode getService; url = " + url);
		try {
			Connection connection = connectionMap.get(url);
			m_log.debug("Connection recuperee depuis la map; connection = " + (connection==null ? "null" : connection.toString()));
			if (connection == null) {
				if (connectionFactory == null) {
					connectionFactory = ConnectionFactory.newInstance();
					m_log.debug("Initialisation de la connectionFactory : " + connectionFactory);
				}
				// The method lock covers this manager only, and other managers share the factory.
				// The lock on the factory keeps setProperties and createConnection together, so a
				// connection is built with its own URL and not another thread's.
				synchronized (connectionFactory) {
					// A fresh Properties replaces all earlier factory properties. Only
					// queryManagerURL is set.
					Properties props = new Properties();
					props.setProperty("javax.xml.registry.queryManagerURL", url);
					connectionFactory.setProperties(props);
					connection = connectionFactory.createConnection();
				}
				m_log.debug("Connection créé : "+connection);
				// Cached only after creation succeeds. A failed URL is tried again on the next
				// call.
				connectionMap.put(url, connection);
			}
			m_log.debug("La connection est " + (connection.isClosed()?"fermee": "ouverte"));
			return connection.getRegistryService();
		} catch (JAXRException ex) {
			throw new XDSException(ex);
		}
	}
	
}
