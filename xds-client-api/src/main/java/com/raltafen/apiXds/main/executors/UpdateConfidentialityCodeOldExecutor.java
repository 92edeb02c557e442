/*
 * Finds the documents registered for one patient and tries to change the confidentiality code of
 * the first one it gets back. The constructor looks up the target code and stores it in a static
 * field, and execute reads that field. execute sends a registry query with empty criteria, signed
 * by a factory-made author, takes the first entry returned and sends an update request to the same
 * registry URL. The result of both calls is only logged, so execute completes normally even when
 * nothing is found or the update fails.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.acrs.xds.core.codes.Code;
import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSException;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.XDSSubmissionRequest;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateConfidentialityCodeOldExecutor extends Main.Executor {

	/**
	 * Key used to look up the target code in the confidentiality codes initializer; it is also the
	 * value printed in the debug log.
	 */
	private final static String 						CONFIDENTIALITY_CODETYPE_VALUE = "1";
	/**
	 * Static but assigned in the constructor, so every new instance reassigns it for all
	 * instances; execute reads its value and name, so it must be set by a constructor that
	 * succeeded.
	 */
	private static Code 								CONFIDENTIALITY_CODETYPE;
	public static final String							NAME = "updateConfidentialityCodeDocument";
	private Log											log = LogFactory.getLog(getClass()); 	

	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public UpdateConfidentialityCodeOldExecutor() {
		// The lookup failure is logged and then the same exception is rethrown, so construction
		// fails instead of leaving the code unset.
		try {
			CONFIDENTIALITY_CODETYPE	= XDSMetadataCore.getInstance().getConfidentialityCodesInitializer().getCode(CONFIDENTIALITY_CODETYPE_VALUE);
		} catch (XDSException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String getName() {
		return NAME;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void execute() throws Exception {		
		XDSAuthor				auteur				= MockObjectFactory.getInstance().createAuthor(getAuthorId(),getAuthorType());		
		XDSQueryRequest 		queryRequest		= new XDSQueryRequest(this.getRegistryUrl(), auteur);
		XDSPatient 				patient 			= new XDSPatient(this.getPatientId(),this.getPatientAuthorityId());
		XDSSubmissionRequest 	XDSSubRequest;
		// Passes an empty string for all six text criteria and null for the last one; how these
		// narrow the search is up to getXDSDocumentEntryListByCriteria.
		List 					XDSdocumentList 	= queryRequest.getXDSDocumentEntryListByCriteria(patient, "", "", "", "", "","", null);
		
		// An empty result is only logged together with the query's error number; the iterator
		// below then yields nothing and execute ends without an exception.
		if (XDSdocumentList.isEmpty())
			log.debug("La liste des documents est vide! | code d'erreur : "+queryRequest.GetErrorNumber());
		
		int ierror;
		
		Iterator it = XDSdocumentList.iterator();	
		// Uses if rather than a loop, so only the first returned entry is updated and any further
		// entries are left unchanged.
		if (it.hasNext()) {					
			XDSDocumentEntry docEntry = (XDSDocumentEntry) it.next();	
			log.debug("UUID : "+docEntry.getUUID());
			log.debug("  confidentialityCode : "+docEntry.getConfidentialityCode());
		
			// try to change this code
			log.debug("  we'll try to change it to "+CONFIDENTIALITY_CODETYPE_VALUE+" (might not be allowed)");
			XDSSubRequest = new XDSSubmissionRequest(this.getRegistryUrl());		
			// Sends the stored code's value and name plus the metadata core's confidentiality
			// coding scheme, under the same author used for the query; the returned error number
			// is logged but not checked.
			ierror = XDSSubRequest.updateConfidentialityCode(docEntry, 
								CONFIDENTIALITY_CODETYPE.getValue(), 
								CONFIDENTIALITY_CODETYPE.getName(), 
								XDSMetadataCore.getInstance().getConfidentialityCodingScheme(), 
								auteur);
			log.debug("ioError :"+ierror);
		}
		
		log.debug("finished");
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static void main(String[] args) {
		try {
			new UpdateConfidentialityCodeOldExecutor().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
