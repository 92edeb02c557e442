/*
 * Supplies fixed test data for the executors: a document source, authors, patients, document
 * entries, submission sets, folders and unique ids. One lazily created instance holds two mutable
 * defaults, the type code and the confidentiality code. createDocumentEntry reads both, and the
 * consent executor reads the confidentiality code, so a setter call changes later objects from
 * either one. getUniqueId is static and shares one counter across all callers. XDSException from
 * createDocumentEntry and createSubmissionSet is wrapped in RuntimeException, while createAuthor
 * lets it propagate.
 */
package com.raltafen.apiXds.main.helpers;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSException;
import com.raltafen.apiXds.XDSFolder;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSSubmissionSet;
import com.raltafen.apiXds.helpers.XDSAuthorFactory;
import com.raltafen.apiXds.helpers.XDSDocumentEntryFactory;
import com.raltafen.apiXds.helpers.XDSSubmissionSetFactory;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MockObjectFactory {
	/**
	 * Created on the first getInstance call and reused afterwards, so its instance defaults are
	 * shared by every caller.
	 */
	private static MockObjectFactory 	m_instance;
	private Log							m_log = LogFactory.getLog(getClass());
	
	/**
	 * A single object that createDocumentSource returns on every call; no new source is ever
	 * built.
	 */
	public final static XDSDocumentSource	DEFAULT_XDS_DOCUMENT_SOURCE 				= new XDSDocumentSource("D2R2","1.2.250.1.Raltafen");
	/**
	 * Public and not final, so it can be reassigned, but nothing in this class reads it.
	 */
	public static String								   DEFAULT_OID 									= "1.2.250.1.CV";
	public final static String 							   DEFAULT_FOLDER_CODETYPE_VALUE				= "MT";
	public final static String 							   DEFAULT_CLASS_CODETYPE_VALUE 				= "10";
	/**
	 * An instance field, unlike the static constants; setDefaultTypeCodeTypeValue changes it and
	 * createDocumentEntry reads it.
	 */
	private String 										   defaultTypeCodeTypeValue  					= "103"; 
	public final static String 							   DEFAULT_HEALTH_CARE_FACILITY_CODETYPE_VALUE	= "Clinique";
	public final static String 					    	   DEFAULT_PRACTICE_SETTING_CODETYPE_VALUE 		= "Généraliste";
	public final static String							   DEFAULT_LANGUAGE_CODE						= "fr-fr"; 
	public final static String 					    	   DEFAULT_FORMAT_CODETYPE_VALUE 				= "Affichable";
	/**
	 * Read by createDocumentEntry and by the consent executor through the getter, so changing it
	 * affects both.
	 */
	private String  							   		   m_defaultConfidentialityCodeTypeValue 		= "0";
	public final static String 				    		   DEFAULT_CONTENT_TYPE_CODETYPE_VALUE 			= "AU";


	/**
	 * Shared by all getUniqueId calls and incremented after each use, so ids made in the same
	 * millisecond still differ.
	 */
	private static int									   m_counter 									= 0;
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	private MockObjectFactory() {		
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static MockObjectFactory getInstance() {
		if (m_instance ==null)
			m_instance = new MockObjectFactory();
		
		return m_instance;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public XDSDocumentSource createDocumentSource() {
		return DEFAULT_XDS_DOCUMENT_SOURCE;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public XDSAuthor createAuthor(String authorId,String authorType) throws XDSException {
		// Only the id and the type come from the caller; the last and first names are fixed, and
		// XDSException propagates unchanged.
		return XDSAuthorFactory.getInstance().create(authorId,"DUPONT","Jean",authorType);
	}	

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public XDSPatient createPatient(String ipp,String oid,XDSDocumentSource docSource) {
		XDSPatient			patient	= new XDSPatient(ipp,oid);
		// Each patient gets a fresh unique source id against the given source, together with the
		// same fixed name, birth date, birthplace and sex.
		patient.setPatientSourceId(getUniqueId(),docSource);
		patient.setLegalName("MARTIN", "Claire");
		patient.setBirthDate("19630528");
		patient.setBirthAddress("BORDEAUX", 33);
		patient.setSexe("F");
		
		return patient;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public XDSDocumentEntry createDocumentEntry(String filepath,XDSDocumentSource docSource) {
		try {
			// Same extension rule as the consent executor: "scan.dcm" gives "dcm", and a path with
			// no dot gives the whole path.
			String			extension	= filepath.substring(filepath.lastIndexOf(".") + 1);
			String			mimeType	= XDSMetadataCore.getInstance().getMimeTypeFrom(extension);

			// The class code is a constant, but the type code and confidentiality value come from
			// the instance, so earlier setter calls change the entry built here.
			return XDSDocumentEntryFactory.getInstance().create(
									"Examen radiologique",
									MockObjectFactory.DEFAULT_CLASS_CODETYPE_VALUE,
									getDefaultTypeCodeTypeValue(),
									MockObjectFactory.DEFAULT_HEALTH_CARE_FACILITY_CODETYPE_VALUE, 
									MockObjectFactory.DEFAULT_PRACTICE_SETTING_CODETYPE_VALUE, 
									new Date(), 
									getDefaultConfidentialityCodeTypeValue(), 
									MockObjectFactory.DEFAULT_LANGUAGE_CODE, 
									MockObjectFactory.DEFAULT_FORMAT_CODETYPE_VALUE, 
									getUniqueId(), 
									docSource,
									filepath,
									mimeType
								);
		} catch (XDSException xex) {
			// Wraps the checked factory failure so that callers don't have to declare
			// XDSException.
			throw new RuntimeException(xex);
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public XDSSubmissionSet createSubmissionSet(XDSDocumentSource docSource) {
		try {
			// Each set gets a fresh unique id, the constant content type code and the current
			// time.
			return XDSSubmissionSetFactory.getInstance().create(
					getUniqueId(),
					DEFAULT_CONTENT_TYPE_CODETYPE_VALUE, 
					new Date(), 
					docSource
					);
		} catch (XDSException xex) {
			throw new RuntimeException(xex);
		}
	}

	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public XDSFolder createFolder(String folderCodeName,XDSDocumentSource docSource) {
		// The comment text is derived from the code name, so "MT" gives "MT commentary."; each
		// folder gets a fresh unique id.
		XDSFolder		folder	= new XDSFolder(getUniqueId(),docSource);
		folder.setComments(folderCodeName+" commentary.");
		folder.addFolderCode(folderCodeName);
		return				folder;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public XDSFolder createFolder(String folderCodeName,String aldCodeName,XDSDocumentSource docSource) {
		// Builds the basic folder first and then adds the ALD code only when it isn't null, so
		// passing null gives the same result as the two-argument overload.
		XDSFolder		folder	= createFolder(folderCodeName,docSource);
		if (aldCodeName != null)
			folder.addALDCode(aldCodeName);
		
		return folder;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static String getUniqueId() {
		// Joins the clock reading and the counter; if the clock reads 12345, two calls give
		// "12345_0" and "12345_1".
		return Long.toString(System.currentTimeMillis())+"_"+(m_counter++);		// Juste pour des test - A ne pas utiliser en prod.
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public String getDefaultConfidentialityCodeTypeValue() {
		return m_defaultConfidentialityCodeTypeValue;
	}

	/**
	 * Because the instance is shared, a new value applies to every later createDocumentEntry call
	 * and to later consent submissions.
	 */
	public void setDefaultConfidentialityCodeTypeValue(
			String defaultConfidentialityCodeTypeValue) {
		m_defaultConfidentialityCodeTypeValue = defaultConfidentialityCodeTypeValue;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public String getDefaultTypeCodeTypeValue() {
		return defaultTypeCodeTypeValue;
	}

	public void setDefaultTypeCodeTypeValue(String defaultTypeCodeTypeValue) {
		this.defaultTypeCodeTypeValue = defaultTypeCodeTypeValue;
	}
}
