/*
 * Builds a consent document from the file at the configured path and submits it to the registry.
 * It also creates a patient whose names are parsed from the patient id, an author that carries the
 * network id, and a submission set that ties the patient, author, document and document source
 * together. The document source is a single shared object used for the entry, the patient source
 * id and the set. A nonzero send result throws with the first error's details. A successful send
 * still fails if the request reports no patient id afterwards.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.acrs.xds.core.XDSErrorItf;
import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.acrs.xds.core.exception.XDSException;
import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSSubmissionSet;
import com.raltafen.apiXds.helpers.XDSConsentFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class XDSConsentSubmissionExecutor extends Main.Executor {
	public static final String		NAME = "XDSConsentSubmissionExecutor";

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public XDSConsentSubmissionExecutor() {
		// Replaces the inherited file path with the xds.main.default.file property; when that
		// property is absent, the current path is kept as the fallback.
		this.setFilepath(getProps().getProperty("xds.main.default.file", getFilepath()));
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void execute() throws Exception {
		XDSDocumentSource 		docSource	= MockObjectFactory.getInstance().createDocumentSource();		
		String 					filepath	= this.getFilepath();
		// Takes the text after the last dot, so "consent.pdf" gives "pdf"; a path with no dot
		// gives lastIndexOf -1, so the whole path is used as the extension.
		String					extension	= filepath.substring(filepath.lastIndexOf(".") + 1);
		String					mimeType	= XDSMetadataCore.getInstance().getMimeTypeFrom(extension);
		
		// The confidentiality value is read from the shared factory instance, so an earlier call
		// to setDefaultConfidentialityCodeTypeValue changes this entry; the unique id comes from
		// the factory's timestamp-and-counter generator.
		XDSDocumentEntry docEntry = XDSConsentFactory.createConsentDocument(
				"Document de consentement", // title
				MockObjectFactory.DEFAULT_HEALTH_CARE_FACILITY_CODETYPE_VALUE, // healthCareFacilityCodeTypeValue
				MockObjectFactory.DEFAULT_PRACTICE_SETTING_CODETYPE_VALUE, // practiceSettingCodeTypeValue
				new Date(),
				MockObjectFactory.getInstance().getDefaultConfidentialityCodeTypeValue(), 
				MockObjectFactory.DEFAULT_LANGUAGE_CODE, // languageCode
				MockObjectFactory.DEFAULT_FORMAT_CODETYPE_VALUE, // formatCodeTypeValue
				MockObjectFactory.getUniqueId(), // une sorte d'identifiant métier
				docSource,
				filepath,
				mimeType
			);

		// Same text as MockObjectFactory.DEFAULT_OID, but that public, non-final field is not read
		// here, so reassigning it has no effect on this patient.
		String 					oid							= "1.2.250.1.CV";
		XDSPatient 			   	patient						= XDSConsentFactory.createConsentPatient(this.getPatientId(),oid);
		// Fixed source id "123", tied to the same document source used for the entry and the
		// submission set.
		patient.setPatientSourceId("123",docSource);
		
		// Must run after the patient exists; it parses getPatientId again, so an id without two
		// name tokens fails here, before any request is built.
		addPatientInfo(patient);
		
		XDSAuthor				author						= MockObjectFactory.getInstance().createAuthor(getAuthorId(),getAuthorType());
		author.setNetworkId(getNetworkId());
		String 					submissionSetUniqueId 		= MockObjectFactory.getUniqueId();
		// The set receives the same patient, entry and source objects built above, so all of them
		// refer to one source.
		XDSSubmissionSet 		submissionSet				= XDSConsentFactory.createConsentSubmissionSet(
																submissionSetUniqueId, 
																author, 
																patient, 
																docEntry, 
																docSource
															  );
		
		XDSConsentFactory.XDSConsentSubmissionRequest	submissionRequest	= XDSConsentFactory.createSubmissionRequest(this.getRegistryUrl(), submissionSet);
		int			ierror		= submissionRequest.send();		
		
		// A nonzero send result means failure: the first error's message and stack are joined with
		// ":" and the number is carried as the exception's code.
		if (ierror != 0) {
			XDSErrorItf	error		= submissionRequest.getFirstError();
					
			throw new XDSException(error.getMessage() + ":" + error.getStack(),ierror);
		}

		// Vérifie que l'identifiant patient a bien été renseigné après l'envoi
		if(submissionRequest.getPatientId()==null)
			throw new RuntimeException("patientId == null");
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Only delegates to the base class, so the returned author id is unchanged.
	 */
	@Override
	public String getAuthorId() {
		return super.getAuthorId();
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void addPatientInfo(XDSPatient patient) {
		// The id must contain at least two tokens separated by "|": "DOE|JANE|X" gives last name
		// DOE and first name JANE, and extra tokens are ignored. Empty tokens are skipped, so
		// "|JANE" has only one token, and the resulting NoSuchElementException becomes a
		// RuntimeException that contains the id.
		try {
			// These setters run before parsing, so when the id is bad the patient already holds
			// the birth address and birth date when the exception escapes.
			patient.setBirthAddress("Bordeaux", 33);
			patient.setBirthDate("19840428");
			StringTokenizer 	tokenizer 	= new StringTokenizer(getPatientId(), "|");
			String				lastName	= tokenizer.nextToken();
			String				firstName	= tokenizer.nextToken(); 
			// The same parsed tokens fill both the display name and the legal name.
			patient.setDisplayName(lastName, firstName);
			patient.setHomeAddress("1 rue de l'Exemple", "apt A1", "Bordeaux", "33000", "France");
			patient.setHomePhone("0500000000");
			patient.setMaritalStatus(XDSPatient.MaritalStatus.MARRIED);
			patient.setSexe("F");
			patient.setLegalName(lastName, firstName);
		} catch (java.util.NoSuchElementException e) {
			throw new RuntimeException("Impossible de parser l'idCV :"+getPatientId());
		}
	}
	
	
}
