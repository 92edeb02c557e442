/*
 * Abstract base for XDS requests. The constructor loads UUIDs into XDSMetadataCore and records any
 * failure as an error instead of throwing. The registry service and the life-cycle manager are
 * created on first use and then cached in fields. Creating the service needs a valid author and
 * uses the URL given to setRegistryURL. Errors collect through the inherited addError, and
 * getErrorMessage reports the first one.
 */
package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSErrorItf;
import com.raltafen.acrs.xds.core.XDSErrorable;
import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.apiXds.helpers.DefaultXDSErrorable;
import com.raltafen.apiXds.helpers.XDSErrorFactory;
import com.raltafen.apiXds.util.RegistryConnectionManager;
import com.raltafen.apiXds.util.SignerInitializer;
import com.raltafen.xml.registry.ebxml.XDSRegistryService;

import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.DeclarativeQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * Abstract base class from which all XDS requests derive
 * 
 */
public abstract class XDSRequestAbs extends DefaultXDSErrorable implements XDSErrorable {
	private Log m_log = LogFactory.getLog(getClass());
	private RegistryService m_registryService;
	private BusinessLifeCycleManager m_lcm;
	private DeclarativeQueryManager m_dqm;
	private String m_registryUrl;

	private XDSAuthor m_author;

	/**
	 * <P>
	 * Constructor
	 * 
	 */
	public XDSRequestAbs() {

		// A failed UUID load does not stop construction, so callers must check getErrorMessage
		// afterwards.
		try {
			XDSMetadataCore.loadUUIDs();
		} catch (XDSException e) {
			m_log.error(e.getMessage(), e);
			this.addError(e) ;
		}
		
	}

	public XDSRequestAbs(XDSAuthor author) {
		// Calling this() first means the UUID load has run before the author is stored.
		this();
		this.setAuthor(author);
	}

	protected void setAuthor(XDSAuthor author) {
		m_author = author;
	}
	
	protected XDSAuthor getAuthor() throws XDSException {
		// The author is valid only if it is non-null and both names are non-null and non-empty;
		// otherwise NULL_AUTHOR_EXCEPTION is thrown.
		if ((m_author != null)
				&& (m_author.getFirstName() != null)
				&& (m_author.getLastName() != null)
				&& (!m_author.getFirstName().equals("")) && (!m_author.getLastName().equals(""))) {
			return m_author;
		}
		throw new XDSException(XDSException.NULL_AUTHOR_EXCEPTION_MSG,XDSException.NULL_AUTHOR_EXCEPTION);
	}
	
	public void setRegistryURL(String registryURL) throws XDSException {		
		if (registryURL == null || registryURL.length() == 0)
			throw new XDSException(XDSException.REGISTRY_NULL_URL_EXCEPTION_MSG,XDSException.REGISTRY_NULL_URL_EXCEPTION);
		m_registryUrl = registryURL;
	}

	protected RegistryService getRegistryService() throws XDSException {
		// Built once and cached. getAuthor runs before the connection is requested, so a missing
		// author fails early. Calling setRegistryURL later does not change a service that is
		// already cached.
		if (m_registryService == null) {
			XDSAuthor author = getAuthor(); // sans auteur, aucun service n'est gardé
			m_registryService = RegistryConnectionManager.getInstance().getService(m_registryUrl);
			((XDSRegistryService)m_registryService).setAuthor(author);
			m_log.debug("Registry service obtenu");
			
		}
		return m_registryService;
	}

	protected BusinessLifeCycleManager getLifeCycleManager() throws XDSException {

		try {
			// Cached after the first success, and a JAXRException is wrapped as
			// REGISTRY_CONNECTION_EXCEPTION.
			if (m_lcm == null) {
				m_lcm = getRegistryService().getBusinessLifeCycleManager();
				m_log.debug("BusinessLifeCycleManager obtenu");
				
			}
			return m_lcm;
		} catch (JAXRException jex) {
			throw new XDSException(XDSException.REGISTRY_CONNECTION_EXCEPTION_MSG,jex,XDSException.REGISTRY_CONNECTION_EXCEPTION);
		}
	}

	protected DeclarativeQueryManager getDeclarativeQueryManager() throws XDSException {

		try {
			// Ensures the life-cycle manager exists first; the query manager itself is not cached
			// and is fetched from the service on each call.
			getLifeCycleManager();
			return getRegistryService().getDeclarativeQueryManager();
		} catch (JAXRException jex) {
			throw new XDSException(XDSException.REGISTRY_CONNECTION_EXCEPTION_MSG,jex,XDSException.REGISTRY_CONNECTION_EXCEPTION);
		}
	}

	/**
	 * <P>
	 * Get first error message
	 * 
	 * @return The first error message or an empty string if no error
	 */
	public String getErrorMessage() {
		return (this.getFirstError() != null) ? this.getFirstError().getMessage() : "";
	}

	/**
	 * <P>
	 * Ajout d'une erreur XDSException en propriété de l'objet
	 * 
	 */
	protected void addError(XDSException xex) {
		// Turns the exception into an XDSErrorItf so it can go to the inherited addError overload.
		XDSErrorItf error = XDSErrorFactory.getInstance().createFrom(xex);
		
		this.addError(error);
	}

	/**
	 * Set the deployment path of the signer API
	 * 
	 * @param signatureApiPath
	 *            the signature API path
	 */
	public static void setSignatureApiPath(String signatureApiPath) {
		// Static, so it changes the shared SignerInitializer singleton for every request.
		SignerInitializer.getInstance().setSignatureApiPath(signatureApiPath);
	}
	
	/**
	 * <P>Return the registry URL
	 * @return the registry URL
	 */
	protected String getRegistryUrl() {
		return m_registryUrl;
	}


}
