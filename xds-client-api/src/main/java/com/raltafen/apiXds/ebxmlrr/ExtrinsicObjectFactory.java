/*
 * Turns an XDSDocumentEntry into an ebXML ExtrinsicObject that can be saved in the registry.
 * createExtrinsicObject first builds the document body through createDataSource, which reads the
 * file or stream into memory, enforcing the configured size limit chunk by chunk, and optionally
 * signs it as a PDF. It then fills in the object type, mime type, name, slots, external
 * identifiers, and one classification per code built by createCodeClassification. Every registry
 * part comes from an XDSRegistryObjectFactory sharing the same life cycle manager. Registry errors
 * surface as XDSException; file read errors surface as IOException.
 */
package com.raltafen.apiXds.ebxmlrr;

import com.raltafen.acrs.dictao.signature.SignatureException;
import com.raltafen.acrs.dictao.signature.SignatureUtil;
import com.raltafen.acrs.xds.core.MimeTypesLoader;
import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.acrs.xds.tools.activation.InputStreamDataSource;
import com.raltafen.apiXds.Util;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSException;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.util.PropertiesLoader;
import com.sun.xml.registry.ebxml.BusinessLifeCycleManagerImpl;
import com.sun.xml.registry.ebxml.infomodel.ConceptImpl;
import com.sun.xml.registry.ebxml.infomodel.ExtrinsicObjectImpl;
import com.sun.xml.registry.ebxml.infomodel.InternationalStringImpl;
import com.sun.xml.registry.ebxml.infomodel.RegistryObjectImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;

public class ExtrinsicObjectFactory {

	public static final int EXTERNAL_IDENTIFIER_VALUE_MAX_SIZE = 256;
	public static final int SLOT_VALUE_MAX_SIZE = 256;

	/**
	 * Both are set once by the constructor, and the registry object factory is built on the same
	 * life cycle manager, so every part of one extrinsic object comes from that manager.
	 */
	private BusinessLifeCycleManagerImpl lcm;
	private XDSRegistryObjectFactory registryObjectFactory;

	public ExtrinsicObjectFactory(BusinessLifeCycleManagerImpl lcm) {
		super();
		setLifeCycleManager(lcm);
		setRegistryObjectFactory(new XDSRegistryObjectFactory(lcm));
	}

	/**
	 * Validation is spread through the build: the content is read and possibly signed before
	 * anything else, and the creation time and language code are checked only after all slots,
	 * identifiers and classifications were added. A JAXRException from any step becomes an
	 * XDSException with the parse error code; XDSException from the helpers passes through
	 * unchanged.
	 */
	public ExtrinsicObject createExtrinsicObject(XDSDocumentEntry docEntry) throws IOException, XDSException {
		try {

			DataSource ds = createDataSource(docEntry);
			DataHandler dh = new DataHandler(ds);
			ExtrinsicObject extrinsicObj = getLifeCycleManager().createExtrinsicObject(dh);

			Concept eo_TypeXDS = new ConceptImpl(getLifeCycleManager()); 
			// The object type is a concept created locally whose key is the document entry type
			// identifier from XDSMetadataCore.
			Key key = getRegistryObjectFactory().createKey(XDSMetadataCore.XDSDOCUMENTENTRY_UUID);
			eo_TypeXDS.setKey(key);
			((ExtrinsicObjectImpl) extrinsicObj).setObjectType(eo_TypeXDS);

			// The mime type goes through the loader's existence check before being set; the same
			// value is also the content type given to the data source.
			MimeTypesLoader.getInstance().checkExistenceMimeType(docEntry.getMimeType());
			extrinsicObj.setMimeType(docEntry.getMimeType());

			InternationalStringImpl is = new InternationalStringImpl(getLifeCycleManager());
			is.setValue(docEntry.getTitle());
			extrinsicObj.setName(is);

			extrinsicObj.setOpaque(true);

			//SLOTS
			extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("serviceStartTime", docEntry.getServiceStartTime()));
			extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("serviceStopTime", docEntry.getServiceStopTime()));
			//legalAuthenticator
			if (docEntry.getLegalAuthenticator() != null) {
				// Legal authenticator and document storage are optional: their slots are added
				// only when the entry has them, while the other slots here are added
				// unconditionally.
				extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("legalAuthenticator", docEntry.getLegalAuthenticator().getAuthorPerson()));
			}
			//documentStorage
			if (docEntry.getDocumentStorage() != null) {
				extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("documentStorage", docEntry.getDocumentStorage()));
			}
			//author
			//authorPerson/authorInstitution/authorDepartment
			extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("authorPerson", docEntry.getAuthor().getAuthorPerson()));
			extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("authorInstitution", docEntry.getAuthor().getAuthorInstitution()));
			extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("authorDepartment", docEntry.getAuthor().getAuthorDepartment()));
			XDSPatient patient = docEntry.getPatient();
			//sourcePatientId 
			extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("sourcePatientId", docEntry.getPatient().getSourceIdCX()));
			//sourcePatientInfo 
			List slotValueList = new ArrayList();
			// sourcePatientInfo is one multi-valued slot whose values keep this order: name,
			// birth, sex, birth address.
			slotValueList.add(patient.getNamePID());
			slotValueList.add(patient.getBirthPID());
			slotValueList.add(patient.getSexPID());
			slotValueList.add(patient.getBirthAddressPID());
			extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("sourcePatientInfo", slotValueList));

			// EXTERNALIDENTIFIER
			//patientId
			extrinsicObj.addExternalIdentifier(getRegistryObjectFactory().createExternalIdentifier(XDSMetadataCore.XDSDOCUMENTENTRY_PATIENTID_UUID,"XdsDocumentEntry.patientId", patient.getIdCX()));
			//uniqueId
			extrinsicObj.addExternalIdentifier(getRegistryObjectFactory().createExternalIdentifier(XDSMetadataCore.XDSDOCUMENTENTRY_UNIQUEID_UUID,"XdsDocumentEntry.uniqueId", docEntry.getUniqueIdUID()));
			// CLASSIFICATION
			//typeCode
			extrinsicObj.addClassification(createCodeClassification(XDSMetadataCore.XDSDOCUMENTENTRY_TYPECODE_UUID, docEntry.getTypeCode(), docEntry.getTypeCodeDisplayName(), docEntry.getTypeCodingScheme()));
			//classCode
			extrinsicObj.addClassification(createCodeClassification(XDSMetadataCore.XDSDOCUMENTENTRY_CLASSCODE_UUID, docEntry.getClassCode(), docEntry.getClassCodeDisplayName(), docEntry.getClassCodingScheme()));
			//healthCareFacilityTypeCOde
			extrinsicObj.addClassification(createCodeClassification(XDSMetadataCore.XDSDOCUMENTENTRY_HEALTHCAREFACILITYTYPECODE_UUID, docEntry.getHealthCareFacilityTypeCode(), docEntry.getHealthCareFacilityTypeCodeDisplayName(), docEntry.getHealthCareFacilityTypeCodingSheme()));
			//practiceSettingCode
			extrinsicObj.addClassification(createCodeClassification(XDSMetadataCore.XDSDOCUMENTENTRY_PRACTICESETTINGCODE_UUID, docEntry.getPracticeSettingCode(), docEntry.getPracticeSettingCodeDisplayName(), docEntry.getPracticeSettingCodingScheme()));
			//confidentialityCode
			extrinsicObj.addClassification(createCodeClassification(XDSMetadataCore.XDSDOCUMENTENTRY_CONFIDENTIALITYCODE_UUID, docEntry.getConfidentialityCode(), docEntry.getConfidentialityCodeDisplayName(), docEntry.getConfidentialityCodingScheme()));
			//StatusCodeD2R2
			extrinsicObj.addClassification(createCodeClassification(XDSMetadataCore.XDSDOCUMENTENTRY_STATUSCODED2R2_UUID, docEntry.getStatusCodeD2R2(), docEntry.getStatusCodeD2R2DisplayName(), docEntry.getStatusCodeD2R2CodingScheme()));
			//formatCode
			extrinsicObj.addClassification(createCodeClassification(XDSMetadataCore.XDSDOCUMENTENTRY_FORMATCODE_UUID, docEntry.getFormatCode(), docEntry.getFormatCodeDisplayName(), docEntry.getFormatCodingScheme()));
			//eventCodeList
			for (int i = 0; i < docEntry.getEventCodeList().size(); i++) {
				// The three event lists are read in parallel by index, so the display name and
				// coding scheme lists must hold at least as many entries as the code list. Each
				// event code gets its own classification under the same scheme identifier.
				extrinsicObj.addClassification(createCodeClassification(XDSMetadataCore.XDSDOCUMENTENTRY_EVENTCODELIST_UUID, (String)docEntry.getEventCodeList().get(i), (String)docEntry.getEventCodeDisplayNameList().get(i), (String)docEntry.getEventCodingSchemeList().get(i)));
			}
			//creationTime
			if(!Util.getInstance().IsXDSDatetime(docEntry.getCreationTime())){
				throw new XDSException("Format de date de création invalide");
			}
			extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("creationTime", docEntry.getCreationTime()));
			//languageCode

			if(docEntry.getLanguageCode().length()==0){
				throw new XDSException(docEntry.getLanguageCode()+" : Langue invalide");
			}
			extrinsicObj.addSlot(getRegistryObjectFactory().createSlot("languageCode", docEntry.getLanguageCode()));

			return extrinsicObj;

		} catch (JAXRException e) {
			// Keeps the JAXR cause and its message, tagged with the parse error code.
			throw new XDSException("Erreur lors de la génération du document XDS au format ebXml " + e.getMessage(), e, XDSException.XDSDOCUMENT_PARSE_EXCEPTION);
		}

	}

	/**
	 * Builds a classification whose value is the code, attached to the scheme identified by uuid,
	 * named with the display name, and carrying the coding scheme in the slot named by
	 * SLOT_CODINGSCHEME. A JAXRException is wrapped in an XDSException without an error code.
	 */
	private Classification createCodeClassification(String uuid, String code, String displayName, String codingScheme) throws XDSException {
		try {

			ClassificationScheme scheme = getRegistryObjectFactory().createClassificationScheme(uuid);
			Classification classification = getRegistryObjectFactory().createClassification(code);
			classification.setClassificationScheme(scheme);
			InternationalString st = getRegistryObjectFactory().createInternationalString(displayName);
			classification.setName(st);
			// le schema de classification est marque comme ni nouveau ni modifie
			RegistryObjectImpl ro = (RegistryObjectImpl)classification.getClassificationScheme();
			ro.setModified(false);
			ro.setNew(false);
			classification.addSlot(getRegistryObjectFactory().createSlot(XDSMetadataCore.SLOT_CODINGSCHEME, codingScheme));
			return classification;
		} catch (JAXRException ex) {
			throw new XDSException(ex);
		}
	}


	/**
	 * A file name takes precedence over in-memory content when both are set; with neither, the
	 * file error code is thrown. Only a file path is kept as the data source name.
	 */
	private DataSource createDataSource(XDSDocumentEntry docEntry) throws IOException, XDSException{

		InputStream is = null;
		String filename = "";
		if (docEntry.getFileName() != null) {
			is = new FileInputStream(docEntry.getFileName());
			filename = docEntry.getFileName();
		} else if (docEntry.getContent() != null){
			is = docEntry.getContent();
		} else {
			throw new XDSException(XDSException.XDSDOCUMENT_FILE_EXCEPTION_MSG, XDSException.XDSDOCUMENT_FILE_EXCEPTION);
		}

		// le contenu est lu en entier, puis le flux fermé : sa taille est celle lue, pas celle annoncée
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[2048];
			// Size is checked after every chunk, so an oversized input stops at the first chunk
			// that pushes the total past the limit. With a limit of 5000 and full 2048-byte reads,
			// the totals are 2048, 4096, then 6144, which throws on the third chunk.
			for (int bytesRead = is.read(buf); bytesRead != -1; bytesRead = is.read(buf)) {
				content.write(buf, 0, bytesRead);
				checkSize(content.size());
			}
		} finally {
			// The stream is closed whether reading succeeds or the size check throws, and this
			// applies to a caller-supplied content stream as well.
			is.close();
		}
		byte[] buff = content.toByteArray();

		if(docEntry.getSignPDFInfo() != null){
			// The signature reason is written into the entry's own signing info, so the author's
			// displayable name stays set there after the call.
			docEntry.getSignPDFInfo().setReason(docEntry.getAuthor().getDisplayableName());
			try {
				// Signing replaces the buffer, so the data source serves the signed bytes; the
				// size limit was applied only to the unsigned content.
				buff = SignatureUtil.getInstance().getSigner().signPDF(buff, docEntry.getSignPDFInfo());
			} catch (SignatureException ex) {
				throw new XDSException(ex.getMessage(), ex, XDSException.XDSCONTENT_SIGN_PDF_EXCEPTION);
			}
		}

		// Content is served from memory, so the returned data source no longer depends on the
		// input stream closed above.
		return new InputStreamDataSource(filename, new ByteArrayInputStream(buff), docEntry.getMimeType());
	}


	/**
	 * Reads and parses the limit on every call; a missing or non-integer limit becomes an
	 * XDSException wrapping the NumberFormatException. A size equal to the limit passes; only a
	 * larger one throws, with the limit appended to the message.
	 */
	private boolean checkSize(long size) throws XDSException {

		try {
			int maxSize = Integer.parseInt(PropertiesLoader.getInstance().getProperty(PropertiesLoader.XDSDOCUMENT_CONTENT_SIZE_MAX_KEY));

			if (size > maxSize) throw new XDSException(XDSException.XDSCONTENT_SIZE_EXCEEDED_EXCEPTION + " ("+ maxSize +")." );

			return true;

		} catch (NumberFormatException nfex) {
			throw new XDSException(nfex);
		}
	}


	/**
	 * The life cycle manager accessors are protected, so subclasses can reach the manager, while
	 * the registry object factory accessors stay private.
	 */
	protected BusinessLifeCycleManagerImpl getLifeCycleManager() {
		return lcm;
	}

	protected void setLifeCycleManager(BusinessLifeCycleManagerImpl lcm) {
		this.lcm = lcm;
	}

	private XDSRegistryObjectFactory getRegistryObjectFactory() {
		return registryObjectFactory;
	}

	private void setRegistryObjectFactory(XDSRegistryObjectFactory registryObjectFactory) {
		this.registryObjectFactory = registryObjectFactory;
	}




}
