package com.raltafen.apiXds.ebxmlrr;

import com.raltafen.acrs.dictao.signature.Signer;
import com.raltafen.acrs.xds.core.XDSAuthorItf;
import com.raltafen.acrs.xds.core.exception.XDSException;
import com.raltafen.apiXds.ebxmlrr.filters.SOAPMessageAddAccessorToHeader;
import com.raltafen.apiXds.ebxmlrr.filters.SOAPMessageAddAuthorNetworkToHeader;
import com.raltafen.apiXds.ebxmlrr.filters.SOAPMessageAddNetworkToHeader;
import com.raltafen.apiXds.ebxmlrr.filters.SOAPMessageSigner;
import com.raltafen.apiXds.util.SignerInitializer;
import com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Les filtres se mettent tous ici.
 *
 */	
public class SOAPMessageFilterChain implements SOAPMessageFilter {
    
	private Log log = LogFactory.getLog(this.getClass());
	
	private XDSAuthorItf author;
	
	public SOAPMessageFilterChain(XDSAuthorItf author) {
		setAuthor(author);
	}
	
	/* (non-Javadoc)
	 * @see com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter#filter(javax.xml.soap.SOAPMessage)
	 */
	public SOAPMessage filter(SOAPMessage message) throws SOAPException, XDSException {
		log.debug("filter(" + message +")");
		
		SOAPMessage messageToReturn = message;
		Signer signer = SignerInitializer.getInstance().getSigner();
		
		//ajout du fils accessor à la fin du header
		messageToReturn = new SOAPMessageAddAccessorToHeader().filter(messageToReturn);
		if (signer != null) {
			//ajout du fils network au header
			messageToReturn = new SOAPMessageAddNetworkToHeader(this.getAuthor()).filter(messageToReturn);
			//ajout de la signature si on a un signer
			messageToReturn = new SOAPMessageSigner(signer).filter(messageToReturn);
		} else {
			//pas de signeur : ajout du network de l'auteur au header
			messageToReturn = new SOAPMessageAddAuthorNetworkToHeader(this.getAuthor()).filter(messageToReturn);
		}
		return messageToReturn;
	}
	
	
	/**
	 * @return Returns the author.
	 */
	protected XDSAuthorItf getAuthor() {
		return author;
	}
	/**
	 * @param author The author to set.
	 */
	protected void setAuthor(XDSAuthorItf author) {
		this.author = author;
	}
}
