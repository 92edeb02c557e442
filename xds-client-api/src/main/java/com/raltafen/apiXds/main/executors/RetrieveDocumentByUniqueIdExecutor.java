/*
 * Queries the XDS registry for one patient's documents, then fetches each document again by its
 * unique id, logging the identifiers from both lookups so they can be compared. One author-bound
 * query request serves both the list query and every per-document fetch.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.helpers.XDSQueryRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.ExecutorHelper;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RetrieveDocumentByUniqueIdExecutor extends Main.Executor {

	private Log log = LogFactory.getLog(this.getClass());
	public static final String NAME = "retrieveDocument";
	public RetrieveDocumentByUniqueIdExecutor() {
		// Reads the folder from the xds.main.default.folder property and falls back to the current
		// path.
		setFilepath(getProps().getProperty(
						"xds.main.default.folder", getFilepath()));
	}

	public String getName() {
		return NAME;
	}

	public void execute() throws Exception {
		XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(
				getAuthorId(), getAuthorType());
		XDSQueryRequest queryRequest = XDSQueryRequestFactory.getInstance().create(getRegistryUrl(), auteur);
		XDSPatient patient = new XDSPatient(getPatientId(), getPatientAuthorityId());

		// Only the patient is given; every other criterion is an empty string and the author is
		// null.
		List XDSdocumentList = queryRequest.getXDSDocumentEntryListByCriteria(patient, "", "", "", "", "", "", null);
		// An empty list is only logged, and the loop below then does nothing.
		if (XDSdocumentList.isEmpty()) {
			log.info("La liste des documents est vide!");
		}

		// Both variables are overwritten on each pass and keep the last document's values.
		XDSDocumentEntry docEntryFromList = null, docEntryByUniqueId = null;
		Iterator it = XDSdocumentList.iterator();
		log.info("Looping on document list");
		while (it.hasNext()) {		
			docEntryFromList = (XDSDocumentEntry) it.next();
			String uniqueId = docEntryFromList.getUniqueId();
			String uniqueIdUID= docEntryFromList.getUniqueIdUID();
			log.info("Document retrieved with getXDSDocumentEntryListByCriteria.\n"
					+"   UUID: "+docEntryFromList.getUUID() + "\n"
					+"   uniqueId: "+uniqueId+"\n"
					+"   uniqueIdUID: "+uniqueIdUID+"\n"
					+"   creationTime: "+docEntryFromList.getCreationTime());
			// Entries with a null or empty uniqueIdUID are skipped and logged instead of being
			// fetched again.
			if (uniqueIdUID != null && !uniqueIdUID.equals("")){ 
				docEntryByUniqueId = queryRequest.getXDSDocumentEntryByUniqueId(uniqueId, uniqueIdUID, patient);	

				log.info("Document fetched by uniqueId. UUID : "+docEntryByUniqueId.getUUID());
			} else {
				log.info("Document fetched by uniqueId: Error: uniqueIdUID="+uniqueIdUID);				
			}		
		}
		log.info("finished");
	}

	private String getAcceptableFilenameFrom(String uuid) {
		return getFilepath() + File.separator + uuid.substring(9);
	}

	// test
	public static void main(String[] args) {
		try {
			for (int i=0; i<1 ; i++){
				// The loop bound of one starts a single thread, which runs the executor through
				// the helper's runnable, then waits 1000 ms.
				Thread t = new Thread(ExecutorHelper.getInstance().getRunnableFrom(new RetrieveDocumentByUniqueIdExecutor()));
				t.start();
				Thread.sleep(1000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
