package com.raltafen.apiXds.ebxmlrr.filters;

import com.raltafen.acrs.xds.core.exception.XDSException;
import com.raltafen.apiXds.util.PropertiesLoader;
import com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Ajout au header de la requete du Fils access
 * on récupere les infos directement dans le fichier de config properties
 *
 */
public class SOAPMessageAddAccessorToHeader implements SOAPMessageFilter {
	private Log log = LogFactory.getLog(this.getClass());
	
	/* (non-Javadoc)
	 * @see com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter#filter(javax.xml.soap.SOAPMessage)
	 */
	public SOAPMessage filter(SOAPMessage message) throws SOAPException, XDSException {
		log.debug("filter(" + message +")");
		SOAPFactory factory = SOAPFactory.newInstance();
		//<dmp:access xmlns:dmp="http://dmp.groupement.com" type="...">nom de l'accesseur</dmp:access>
		SOAPElement access = factory.createElement("access", "dmp", "http://dmp.groupement.com");
		Name type = factory.createName("type");
		access.addAttribute(type, PropertiesLoader.getInstance().getProperty("apiXds.client.accessor.type"));
		access.addTextNode(PropertiesLoader.getInstance().getProperty("apiXds.client.accessor.name"));
		message.getSOAPHeader().addChildElement(access);
		return message;
	}
}
