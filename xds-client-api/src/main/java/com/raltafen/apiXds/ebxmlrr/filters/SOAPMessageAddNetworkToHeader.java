/*
 * SOAP filter that adds only a network element to the outgoing header. Its static builder is
 * shared with the author-and-network filter, so both filters write the network element the same
 * way.
 */
package com.raltafen.apiXds.ebxmlrr.filters;

import com.raltafen.acrs.xds.core.XDSAuthorItf;
import com.raltafen.acrs.xds.core.exception.XDSException;
import com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Ajout au header de la requete du Fils network : le réseau de l'auteur
 * (client lourd : l'auteur est identifié par la signature)
 *
 */
public class SOAPMessageAddNetworkToHeader implements SOAPMessageFilter {
	private Log log = LogFactory.getLog(this.getClass());

	private XDSAuthorItf author;

	public SOAPMessageAddNetworkToHeader(XDSAuthorItf author) {
		this.author = author;
	}

	/* (non-Javadoc)
	 * @see com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter#filter(javax.xml.soap.SOAPMessage)
	 */
	public SOAPMessage filter(SOAPMessage message) throws SOAPException, XDSException {
		log.debug("filter(" + message +")");
		//<dmp:network xmlns:dmp="http://dmp.groupement.com">id du réseau</dmp:network>
		message.getSOAPHeader().addChildElement(createNetworkElement(author));
		// Returns the same message, modified in place, so another filter can take it next.
		return message;
	}

	/**
	 * Package-private so the filters in this package can share it; each call obtains a new
	 * SOAPFactory and builds the element with the dmp prefix.
	 */
	static SOAPElement createNetworkElement(XDSAuthorItf author) throws SOAPException {
		SOAPElement network = SOAPFactory.newInstance().createElement("network", "dmp", "http://dmp.groupement.com");
		// A null author or network id leaves the element empty rather than omitting it, so filter
		// always adds a network child to the header.
		if (author != null && author.getNetworkId() != null) {
			network.addTextNode(author.getNetworkId());
		}
		return network;
	}
}
