package com.raltafen.apiXds.ebxmlrr.filters;

import com.raltafen.acrs.dictao.signature.SignatureException;
import com.raltafen.acrs.dictao.signature.Signer;
import com.raltafen.acrs.xds.core.exception.XDSException;
import com.raltafen.acrs.xds.tools.activation.InputStreamDataSource;
import com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Ajout de la signature au message SOAP
 *
 */
public class SOAPMessageSigner implements SOAPMessageFilter {
	
	private Log log = LogFactory.getLog(this.getClass());
	
	//attributes
	private Signer signer;
	
	/**
	 * Initialise le filtre
	 * @param signer le signeur (si null, le SOAPMessage est retourné sans
	 * être modifié)
	 * @throws XDSException
	 */
	public SOAPMessageSigner(Signer signer) throws XDSException {
		this.signer = signer;
	}
	
	/* (non-Javadoc)
	 * @see com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter#filter(javax.xml.soap.SOAPMessage)
	 */
	public SOAPMessage filter(SOAPMessage message) throws SOAPException, XDSException {
		log.debug("filter(" + message +")");
		
		//si on n'a pas de signeur, on retourne le message sans le modifier
		if (this.signer == null)
			return message;

		//see below, on a besoin des cid et des fichiers
		try {
		//map pour signer les attachments
			Map contentMap = new HashMap(); //<idatt, byte[]>
		//sauvegarde des datas attachments
			List attachInfos = new ArrayList(); //of AttachmentInfo
			// Every attachment is read fully into memory before the message is stripped. Its bytes
			// are needed both for signing and for reattaching.
			Iterator attachments = message.getAttachments();
			while (attachments.hasNext()) {
				AttachmentPart part = (AttachmentPart) attachments.next();
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				part.getDataHandler().writeTo(content);
				byte[] buf = content.toByteArray();
				AttachmentInfo attachmentInfo = new AttachmentInfo();
				attachmentInfo.setId(part.getContentId());
				attachmentInfo.setContent(buf);
				attachmentInfo.setName(part.getDataHandler().getName());
				attachmentInfo.setType(part.getDataHandler().getContentType());
				attachInfos.add(attachmentInfo);
				// The signer gets the content keyed by content id without angle brackets. With
				// duplicate ids, the map keeps the last content while the list keeps every part.
				contentMap.put(attachmentInfo.getIdWithoutGreaterAndLesser(), buf);
				log.debug("find an attachment : " + attachmentInfo);
			}

			//on prend le xml pur
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Attachments are removed so that writeTo yields the SOAP part alone rather than a
			// MIME multipart. This also changes the caller's message, which stays without
			// attachments if signing fails.
			message.removeAllAttachments();
			message.writeTo(out);
			byte[] toSigned = out.toByteArray();
			//et on signe
			InputStream signedStream = this.signer.signMessage(toSigned, contentMap);

			//generation du message à retourner
			MessageFactory factory = MessageFactory.newInstance();
			// A new message is built because the signed envelope replaces the whole SOAP part.
			SOAPMessage messageToReturn = factory.createMessage();
			//maj du Soap Message
			SOAPPart soapPart = messageToReturn.getSOAPPart();
			soapPart.setContent(new StreamSource(signedStream));
			
			// Parts are reattached in their original order with the same content id and type, so
			// the ids given to the signer still match.
			Iterator infoIterator = attachInfos.iterator();
			while (infoIterator.hasNext()) {
				AttachmentInfo attachmentInfo = (AttachmentInfo) infoIterator.next();
				log.debug("reattach " + attachmentInfo);
				InputStream is = new ByteArrayInputStream(attachmentInfo.getContent());
				DataSource dataSource = new InputStreamDataSource(attachmentInfo.getName(), is, attachmentInfo.getType());
				DataHandler handler = new DataHandler(dataSource);
				AttachmentPart attachmentPart = messageToReturn.createAttachmentPart(handler);
				attachmentPart.setContentType(attachmentInfo.getType());
				// The full id, brackets included, is set back here.
				attachmentPart.setContentId(attachmentInfo.getId());
				messageToReturn.addAttachmentPart(attachmentPart);
			}

		//on retourne le message envoyé qui a été signé
			return messageToReturn;
		} catch (IOException ex) {
			// IOException and SignatureException become XDSException. SOAPException is thrown as
			// is.
			throw new XDSException(ex);
		} catch (SignatureException ex) {
			throw new XDSException(ex);
		}
	}

	/**
	 * simple classe groupant les attributs d'un attachment
	 *
	 */
	private static class AttachmentInfo {
		private String id;
		private String name;
		private String type;
		private byte[] content;
		protected AttachmentInfo() {}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		/** Retourne l'id de l'attachement en enlevant les <,> du début et de la fin ex : <UUID> -> UUID */
		public String getIdWithoutGreaterAndLesser(){
			// Example: "<abc>" gives "abc". Without '<' the id is kept from its start, and without
			// a closing '>' substring throws.
			return id.substring(id.indexOf('<') + 1, id.lastIndexOf('>'));
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public byte[] getContent() {
			return content;
		}
		public void setContent(byte[] content) {
			this.content = content;
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// Assumes the content is set, as filter does before logging.
			return new ToStringBuilder(this)
				.append("id", getId())
				.append("name", getName())
				.append("content-length", getContent().length)
				.append("type", getType())
				.toString();
		}
	}
}
