/*
 * Fetches a patient's document entries from a registry and writes each document to a file under a
 * configured folder. execute creates an author from the executor's settings, builds a query
 * request for the registry URL and asks it for the patient's entries. For each entry it logs the
 * metadata and retrieves the content to a path built from the entry's UUID. A failure on one entry
 * is logged and does not stop the others. main starts the executor on its own thread through
 * ExecutorHelper.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.ExecutorHelper;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the query request with the XDSQueryRequest constructor instead of the factory.
 */
public class RetrieveDocumentExecutorDeprecated extends Main.Executor {

	private Log log = LogFactory.getLog(this.getClass());
	public static final String NAME = "retrieveDocument";
	public RetrieveDocumentExecutorDeprecated() {
		// Reads the target folder from xds.main.default.folder and keeps the current file path
		// when that property yields it as the default.
		setFilepath(getProps().getProperty(
						"xds.main.default.folder", getFilepath()));
	}

	public String getName() {
		return NAME;
	}

	public void execute() throws Exception {
		XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(
				getAuthorId(), getAuthorType());
		auteur.setNetworkId(getNetworkId());
		XDSQueryRequest queryRequest = new XDSQueryRequest(getRegistryUrl(), auteur);
		
		XDSPatient patient = new XDSPatient(getPatientId(), getPatientAuthorityId());
		// The patient is the only criterion given: the six string arguments are empty and the
		// final one is null.
		List XDSdocumentList = queryRequest.getXDSDocumentEntryListByCriteria(patient, "", "", "", "", "", "", null);
		// An empty result is logged at info level and execution goes on, so the log still ends
		// with the finishing message.
		if (XDSdocumentList.isEmpty()) {
			log.info("La liste des documents est vide!");
		}

		XDSDocumentEntry docEntry = null;
		Iterator it = XDSdocumentList.iterator();
		while (it.hasNext()) {		
			docEntry = (XDSDocumentEntry) it.next();
			log.info("UUID : " + docEntry.getUUID());
			log.debug("Titre : " + docEntry.getTitle());
			log.debug("Type : " + docEntry.getTypeCode());
			log.debug("Author : " + docEntry.getAuthor().getLastName());
			log.debug("Patient : " + docEntry.getPatient().getLegalName());
			log.debug("creationTime : " + docEntry.getCreationTime());
			
			String fileName = getAcceptableFilenameFrom(docEntry.getUUID());
			// Zero signals success. A nonzero code is logged together with the message of the
			// entry's first error.
			int ierror = docEntry.retrieveDocument(fileName);
			log.info("ioError :"+ierror);
			if (ierror != 0){
				log.info("errorDetail :"+docEntry.getFirstError().getMessage());
			}
		}
		log.info("finished");
	}

	private String getAcceptableFilenameFrom(String uuid) {
		// The file name is the UUID minus its first nine characters; for example, 45 characters
		// become 36. A UUID under nine characters throws StringIndexOutOfBoundsException.
		return getFilepath() + File.separator + uuid.substring(9);
	}

	public static void main(String[] args) {
		try {
			// One iteration starts a single thread, then main sleeps a second without waiting for
			// that thread.
			for (int i=0; i<1 ; i++){
				Thread t = new Thread(ExecutorHelper.getInstance().getRunnableFrom(new RetrieveDocumentExecutorDeprecated()));
				t.start();
				Thread.sleep(1000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
