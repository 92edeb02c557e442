/*
 * Downloads the documents filed in a patient's folders. execute first lists the patient's folders.
 * For each folder it issues a fresh query for the document entries in it and retrieves each one to
 * a file named from its UUID under the configured path. One author object creates every query
 * request and is passed to each retrieval. A failed retrieval is handed to setError and the loop
 * moves on. main calls execute directly on the current thread.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSFolder;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.helpers.XDSQueryRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RetrieveDocumentsFromFolderExecutor extends Main.Executor {
	public static final String NAME = "RetrieveDocumentsFromFolderExecutor";
    private Log log = LogFactory.getLog(this.getClass());

	public RetrieveDocumentsFromFolderExecutor() {
		// The download folder is taken from xds.main.default.folder, with the current file path as
		// the fallback value.
		setFilepath(getProps().getProperty("xds.main.default.folder",
						getFilepath()));
	}

	public String getName() {
		return NAME;
	}

	public void execute() throws Exception {
		XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(
				getAuthorId(), getAuthorType());
		XDSQueryRequest queryRequestFolder = XDSQueryRequestFactory
				.getInstance().create(getRegistryUrl (), auteur);

		XDSPatient patient = new XDSPatient(getPatientId(),	getPatientAuthorityId());

		List XDSfolderList = queryRequestFolder.getXDSFolderList(patient);
		// With no folders, execute logs an error and returns before any document query, so the
		// finishing message is not logged.
		if (XDSfolderList.isEmpty()) {
			log.error("La liste des folders est vide!");
			return;
		}

		XDSFolder folder = null;
		Iterator itFold = XDSfolderList.iterator();
		while (itFold.hasNext()) {
			folder = (XDSFolder) itFold.next();
			log.debug("UUID : " + folder.getUUID());
			log.debug("code : " + folder.getFirstCode());
			log.debug("Comments : " + folder.getComments());
			
			// A new query request is built per folder, so the error checked below comes from a
			// request used only for this folder's query.
			XDSQueryRequest queryRequest =XDSQueryRequestFactory
					.getInstance().create(getRegistryUrl (), auteur);
		// The folder's UUID goes in the third criteria slot beside the patient; the other strings
		// are empty and the last argument is null.
		List XDSdocumentList = queryRequest
			.getXDSDocumentEntryListByCriteria(patient,
				"", "", folder.getUUID(), "",
				"", "", null);

			// Query errors are only logged at debug level, and the returned list is still
			// iterated.
			if (queryRequest.getFirstError() != null){
				log.debug ("GetErrorNumber() : " + queryRequest.getFirstError().getNumber());
				log.debug ("GetErrordetail() : " + queryRequest.getFirstError().getMessage());
			}
			
			if (XDSdocumentList.isEmpty()) {
				log.debug ("La liste des documents est vide!");
			}

			XDSDocumentEntry docEntry = null;
			Iterator itDoc = XDSdocumentList.iterator();
			while (itDoc.hasNext()) {
				docEntry = (XDSDocumentEntry) itDoc.next();
				log.debug("UUID : " + docEntry.getUUID());
				String fileName = getAcceptableFilenameFrom(docEntry.getUUID());
				// A nonzero result records the entry's first error through setError, and retrieval
				// continues with the remaining entries of this and later folders.
				if (docEntry.retrieveDocument(fileName, auteur) != 0)
					setError(docEntry.getFirstError());
			}
		}
		log.debug("finished");
	}

	private String getAcceptableFilenameFrom(String uuid) {
		// Strips the first nine characters of the UUID; a 45-character UUID yields a 36-character
		// name, and one under nine characters throws StringIndexOutOfBoundsException.
		return getFilepath() + File.separator + uuid.substring(9);
	}

	// test
	public static void main(String[] args) {
		try {
			new RetrieveDocumentsFromFolderExecutor().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
