/*
 * Sets a status of INACTIVE on the patient's registered documents that carry a status
 * classification. execute builds an author and a registry query, fetches the patient's document
 * entries, and sends an update request for each entry that has a status classification. Updates go
 * to the same registry URL and under the same author as the query. The patient, author and
 * registry URL come from getters inherited from Main.Executor, and main runs a fresh instance with
 * whatever those getters return.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.XDSUpdateRequest;
import com.raltafen.apiXds.helpers.XDSQueryRequestFactory;
import com.raltafen.apiXds.helpers.XDSUpdateRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.Iterator;
import java.util.List;

import javax.xml.registry.infomodel.Classification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateStatusDocumentExecutor extends Main.Executor {							

	
	public static final String							NAME = "updateStatusDocument";
	/**
	 * Status value passed to updateStatus for every entry that has a status classification.
	 */
	private final static String 						STATUS_CODETYPE_VALUE = "INACTIVE";
	private Log											log = LogFactory.getLog(getClass()); 	

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public UpdateStatusDocumentExecutor() {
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
		// The author built here is reused for every update request below, so the query and the
		// updates go out under the same identity.
		XDSQueryRequest 		queryRequest		= XDSQueryRequestFactory.getInstance().create(this.getRegistryUrl(), auteur);
		XDSPatient 				patient 			= new XDSPatient(this.getPatientId(),this.getPatientAuthorityId());
		
		// Only the patient is given as a criterion; the six other criteria are empty strings and
		// the last argument is null.
		List 					XDSdocumentList 	= queryRequest.getXDSDocumentEntryListByCriteria(patient, "", "", "", "", "","", null);
		
		// An empty result is only logged, and the loop below then does nothing; when the query
		// recorded no error, getFirstError() is null and the logged code stays 0.
		if (XDSdocumentList.isEmpty())
		{	
			int errorCode = 0;
			if (queryRequest.getFirstError() != null) errorCode = queryRequest.getFirstError().getNumber();
			log.debug("La liste des documents est vide! | code d'erreur : "+errorCode);
		}
		int ierror;
		
		Iterator it = XDSdocumentList.iterator();	
		while (it.hasNext()) {					
			XDSDocumentEntry docEntry = (XDSDocumentEntry) it.next();	
			log.debug("UUID : "+docEntry.getUUID());
			Classification classifStatusD2R2 = docEntry.classifStatusD2R2;
			// Entries without a status classification are skipped and only logged.
			if (classifStatusD2R2 != null) {
				
				log.debug("classifStatus.getValue() : "+classifStatusD2R2.getValue());
				log.debug("  status : "+docEntry.classifStatusD2R2.getValue());
		
				// try to change this code
				log.debug("  we'll try to change it to " + STATUS_CODETYPE_VALUE);
				// A new update request is built for each entry, against the same registry URL and
				// author as the query.
				XDSUpdateRequest updateRequest = XDSUpdateRequestFactory.getInstance().create(getRegistryUrl(), auteur);
				// The returned code is only logged; a failed update does not stop the loop over
				// the remaining entries.
				ierror = updateRequest.updateStatus(docEntry, STATUS_CODETYPE_VALUE);
				log.debug("ioError :"+ierror);
				
			} else {
				log.debug("classifStatus = null ");
			}
		}
		
		log.debug("finished");
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static void main(String[] args) {
		try {
			// Exceptions from execute are printed and main then returns normally.
			new UpdateStatusDocumentExecutor().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
				
}
