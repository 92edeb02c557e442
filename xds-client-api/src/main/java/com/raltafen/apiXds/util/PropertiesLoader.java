package com.raltafen.apiXds.util;

import com.raltafen.apiXds.XDSException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe permettant de charger les propriétés de l'api Xds à partir d'un fichier de propriétés.
 * 
 *  
 */
public class PropertiesLoader {

	private Log log = LogFactory.getLog(this.getClass());

	public final static String PROPERTIES_FILENAME = "apiXds.properties";

	public final static String XDSDOCUMENT_CONTENT_SIZE_MAX_KEY = "XDSDocument.content.size.max";

	public final static String SIGNATURE_LOAD_PATH_KEY = "xds-dmp.api.signature.native.library.path";

	private static PropertiesLoader instance_;

	private Properties props_ = new Properties();

	/**
	 * Constructeur qui appelle la méthode load
	 */
	private PropertiesLoader() throws XDSException {
		// Properties come from apiXds.properties on the classpath; every entry is then logged at
		// debug level.
		load(PROPERTIES_FILENAME);
		Iterator it = getProperties().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			log.debug(entry.getKey() + ": " + entry.getValue());
		}

	}

	/**
	 * Méthode qui charge le fichier de propriétés
	 * @param propertiesName nom du fichier propriétés
	 * @throws XDSException en cas de problème de lecture du fichier de propriétés
	 */
	public void load(String propertiesName) throws XDSException {
		log.debug("load(" + propertiesName + ")");
		InputStream is = null;

		try {
			is = getClass().getClassLoader().getResourceAsStream(
					propertiesName);
			// A missing file is reported with XDSPROPERTIES_NOTFOUND_EXCEPTION, a read error with
			// XDSPROPERTIES_ACCESS_EXCEPTION.
			if (is == null)
				throw new XDSException("Le fichier de propriétés XDS n'a pas été trouvé : " + propertiesName, XDSException.XDSPROPERTIES_NOTFOUND_EXCEPTION);
			try {
				// Loads into the same Properties object, so a second load adds keys and overwrites
				// duplicates rather than starting empty.
				props_.load(is);
			} finally {
				// Closed even when load fails.
				is.close();
			}
		} catch (IOException ioex) {
			String msg = "Erreur lors de l'accès au fichier de propriétés XDS "
					+ ioex.getMessage();
			throw new XDSException(msg, ioex, XDSException.XDSPROPERTIES_ACCESS_EXCEPTION);
		}
	}

	/**
	 * @return instance
	 */
	public static PropertiesLoader getInstance() {
		if (instance_ == null)
			instance_ = new PropertiesLoader();
		return instance_;
	}

	/**
	 * @return propriétés de l'api
	 */
	public Properties getProperties() {
		return props_;
	}

	/**
	 * @return la valeur de la propriété associée à la clef.
	 * @param key clef de la propriété.
	 */
	public String getProperty(String key) {
		// Returns null for a missing key.
		return getProperties().getProperty(key);
	}

}
