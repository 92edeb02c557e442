/*
 * SOAP filter that adds two elements in the dmp namespace to the outgoing request header: an
 * author element holding the author person, then the network element holding the author's network
 * id.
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
 * Ajout au header de la requete des Fils author et network
 * (client léger : sans signature, l'auteur est déclaré dans le header)
 *
 */
public class SOAPMessageAddAuthorNetworkToHeader implements SOAPMessageFilter {
	private Log log = LogFactory.getLog(this.getClass());

	private XDSAuthorItf author;

	public SOAPMessageAddAuthorNetworkToHeader(XDSAuthorItf author) {
		this.author = author;
	}

	/* (non-Javadoc)
	 * @see com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter#filter(javax.xml.soap.SOAPMessage)
	 */
	public SOAPMessage filter(SOAPMessage message) throws SOAPException, XDSException {
		log.debug("filter(" + message +")");
		//<dmp:author xmlns:dmp="http://dmp.groupement.com">authorPerson au format XCN</dmp:author>
		SOAPElement authorElement = SOAPFactory.newInstance().createElement("author", "dmp", "http://dmp.groupement.com");
		// With no author or no author person, the author element is still added, but empty.
		if (author != null && author.getAuthorPerson() != null) {
			authorElement.addTextNode(author.getAuthorPerson());
		}
		message.getSOAPHeader().addChildElement(authorElement);
		// Uses the network-element builder from the network-only filter, so both filters produce
		// the same network element, placed here after the author element.
		message.getSOAPHeader().addChildElement(SOAPMessageAddNetworkToHeader.createNetworkElement(author));
		// The message is changed in place and returned, so the filter can be chained with others.
		return message;
	}
}
