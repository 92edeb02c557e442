/*
 * Submits a document for a patient to the XDS registry, looks it back up by its unique id, then
 * submits a second document from the same file marked as replacing it. It finishes by listing the
 * patient's documents to see whether the parent's UUID still appears. The author, patient and
 * document source are built once and shared by both submissions and the queries. The parent must
 * be sent before it can be fetched and replaced.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.XDSSubmissionRequest;
import com.raltafen.apiXds.XDSSubmissionSet;
import com.raltafen.apiXds.helpers.XDSQueryRequestFactory;
import com.raltafen.apiXds.helpers.XDSSubmissionRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReplaceDocumentExecutor extends Main.Executor {
	public static String NAME = "replaceDocument";
    private Log log = LogFactory.getLog(this.getClass());

	public ReplaceDocumentExecutor() {
		// Takes the file path from the xds.main.default.file property, keeping the path already
		// set when the property is absent.
		setFilepath(getProps().getProperty("xds.main.default.file",			getFilepath()));
	}

	public String getName() {
		return NAME;
	}

	public void execute() throws Exception {
		XDSDocumentSource docSource = MockObjectFactory.getInstance()	.createDocumentSource();
		XDSSubmissionRequest submissionRequest = XDSSubmissionRequestFactory
				.getInstance().create(getRegistryUrl());
		XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(
				getAuthorId(), getAuthorType());
		auteur.setNetworkId(getNetworkId());

		int ierror;
		XDSPatient patient = MockObjectFactory.getInstance().createPatient(
				getPatientId(), getPatientAuthorityId(), docSource);

		XDSDocumentEntry parentDocumentEntry = MockObjectFactory.getInstance()
				.createDocumentEntry(getFilepath(), docSource);
		parentDocumentEntry.setPatient(patient);
		parentDocumentEntry.setAuthor(auteur);

		XDSSubmissionSet submissionSet = MockObjectFactory.getInstance()
				.createSubmissionSet(docSource);
		submissionSet.setAuthor(auteur);
		submissionSet.setPatient(patient);
		submissionSet.addXDSDocument(parentDocumentEntry);

		submissionRequest.setSubmissionSet(submissionSet);
		// The return code is only logged, so execution goes on to the lookup even if this
		// submission failed.
		ierror = submissionRequest.send();
		setError(submissionRequest.getFirstError());
		log.debug("ierror :" + ierror);

		String parentDocUniqueId = parentDocumentEntry.getUniqueId();
		System.err.println("parentDocUniqueId="+parentDocUniqueId);
		XDSQueryRequest queryRequest = XDSQueryRequestFactory.getInstance().create(getRegistryUrl(), auteur);
		// The locally built parent is swapped for the entry the registry returns for its unique
		// id, so the replacement links to the registry's record.
		parentDocumentEntry = queryRequest.getXDSDocumentEntryUUID(parentDocUniqueId, docSource, patient);
		XDSDocumentEntry replacementDocEntry = MockObjectFactory.getInstance()
				.createDocumentEntry(getFilepath(), docSource);
		// RPLC is the XDS replace relationship: the new entry names the fetched parent as the
		// document it supersedes.
		replacementDocEntry.setParentDocument(parentDocumentEntry, "RPLC");
		replacementDocEntry.setPatient(patient);
		replacementDocEntry.setAuthor(auteur);

		submissionSet = MockObjectFactory.getInstance().createSubmissionSet(docSource);
		submissionSet.setAuthor(auteur);
		submissionSet.setPatient(patient);
		submissionSet.addXDSDocument(replacementDocEntry);
		submissionRequest = XDSSubmissionRequestFactory.getInstance().create(getRegistryUrl());
		submissionRequest.setSubmissionSet(submissionSet);
		ierror = submissionRequest.send();
		setError(submissionRequest.getFirstError());
		log.debug("ierror :" + ierror);
		
		// Reuses the earlier query request; docfound becomes true when any returned entry carries
		// the parent's UUID.
		List documentList = queryRequest.getXDSDocumentEntryListByCriteria(patient, "", "", "", "", "", "", auteur);
		boolean docfound = false;
		Iterator it = documentList.iterator();
		while (it.hasNext()){
			XDSDocumentEntry docEntry = (XDSDocumentEntry) it.next();
			if (docEntry.getUUID().equals(parentDocumentEntry.getUUID()))
			  docfound = true;
		}
		log.debug("Parent document fetched back="+docfound+" (false is expected)");

	}

	// test
	public static void main(String[] args) {
		try {
			new ReplaceDocumentExecutor().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
