package com.raltafen.apiXds.checkrights.impl;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSException;
import com.raltafen.apiXds.checkrights.RightChecker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decides, by the author's id type, whether an author may change a document's confidentiality
 * code. The types handled are ADELI, AQS and ADMIN; any other type is refused. A refusal is always
 * thrown as an XDSException with its own number, so hasRight only ever returns true.
 */
public class UpdateConfidentialityCodeRightChecker implements RightChecker {

	private Log m_log = LogFactory.getLog(getClass());
	private XDSDocumentEntry m_docEntry;
	private XDSAuthor m_author;
	static String CONFIDENTIALITY_CODE_SENSIBLE_VALUE;
	static {
		XDSMetadataCore.getInstance();
		CONFIDENTIALITY_CODE_SENSIBLE_VALUE = XDSMetadataCore.CONFIDENTIALITY_CODE_SENSIBLE;
	}

	public UpdateConfidentialityCodeRightChecker(XDSAuthor author, XDSDocumentEntry docEntry) {
		m_author = author;
		m_docEntry = docEntry;
	}


	@Override
	public boolean hasRight() throws XDSException {
		m_log.debug("hasRight for " + m_author.getId() + " on " + m_docEntry.getUUID());
		boolean toReturn = false;
		// 1.1 - Si le document est barré,
		//	l'accès en modification de la confidentialité est autorisé aux auteurs ADELI
		if (m_author.getIdType().equals("ADELI")) {
			// An ADELI author may change a document already marked sensible; otherwise the
			// author's id must equal the document author's id.
			if (m_docEntry.getConfidentialityCode().equals(CONFIDENTIALITY_CODE_SENSIBLE_VALUE)) {
				m_log.debug("1.1");
				toReturn = true;
			} else {
				// 1.2 - on compare id de l'auteur
				// 1.2.1 -  si OK
				if (m_docEntry.getAuthor().getId().equals(m_author.getId())) {
					m_log.debug("1.2.1");
					toReturn = true;
				} else {
					m_log.debug("1.2.2");
					throw new XDSException(XDSException.UPDATE_CONFIDENTIALITYCODE_NOT_AUTHOR_EXCEPTION_MSG, XDSException.UPDATE_CONFIDENTIALITYCODE_NOT_AUTHOR_EXCEPTION);
				}
			}

		} else if (m_author.getIdType().equals("AQS")) {

			// An AQS author can never change a sensible document, and otherwise the author's id
			// must equal the patient's IPP.
			if (m_docEntry.getConfidentialityCode().equals(CONFIDENTIALITY_CODE_SENSIBLE_VALUE)) {
				// 2.1 - Un patient ne peut pas modifier la confidentialité d'un document barré
				m_log.debug("2.1");
				throw new XDSException(XDSException.UPDATE_CONFIDENTIALITYCODE_DOC_SENSIBLE_EXCEPTION_MSG, XDSException.UPDATE_CONFIDENTIALITYCODE_DOC_SENSIBLE_EXCEPTION);				
			} else {
				// 2.2 - on compare l'IPP du patient du document et l'id de l'auteur
				// 2.2.1 -  si OK
				if (m_docEntry.getPatient().getIPP().equals(m_author.getId())) {
					m_log.debug("2.2.1");
					toReturn = true;
				} else {
					m_log.debug("2.2.2");
					throw new XDSException(XDSException.UPDATE_CONFIDENTIALITYCODE_NOT_PATIENT_EXCEPTION_MSG, XDSException.UPDATE_CONFIDENTIALITYCODE_NOT_PATIENT_EXCEPTION);				
				}
			}
		} else if (m_author.getIdType().equals("ADMIN")) {
			// 3.1 - Un admin n'a pas le droit de modifier la confidentialité d'un document
			m_log.debug("3.1");
			// ADMIN is refused for every document, before the document is looked at.
			throw new XDSException(XDSException.UPDATE_CONFIDENTIALITYCODE_ADMIN_NOT_ALLOWED_MSG, XDSException.UPDATE_CONFIDENTIALITYCODE_ADMIN_NOT_ALLOWED);				
		} else {
			m_log.debug("4.1");
			throw new XDSException(XDSException.XDSAUTHOR_WRONG_TYPE_EXCEPTION_MSG, XDSException.XDSAUTHOR_WRONG_TYPE_EXCEPTION);				
		}
		m_log.debug("return :" + toReturn);
		return toReturn;
	}

}
