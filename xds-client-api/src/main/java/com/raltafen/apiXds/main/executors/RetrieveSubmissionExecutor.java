/*
 * Fetches every submission set the registry holds for one patient and logs each one's UUID, author
 * surname, patient IPP and comments. The author is used only to build the query request.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.XDSSubmissionSet;
import com.raltafen.apiXds.helpers.XDSQueryRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RetrieveSubmissionExecutor extends Main.Executor {
	public static final String NAME = "retrieveSubmission";
    private Log log = LogFactory.getLog(this.getClass());

	public String getName() {
		return NAME;
	}

	public void execute() throws Exception {
		XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(
				getAuthorId(), getAuthorType());
		XDSQueryRequest queryRequest = XDSQueryRequestFactory.getInstance().create(getRegistryUrl(), auteur);
		XDSPatient patient = new XDSPatient(getPatientId(),	getPatientAuthorityId());

		// The list size is logged before the loop, so an empty result shows up as zero.
		List submissionList = queryRequest.getXDSSubmissionSetList(patient);
	    log.debug("Taille de la liste des soumissions : " + submissionList.size());

		XDSSubmissionSet submission;
		Iterator it = submissionList.iterator();
		while (it.hasNext()) {
			submission = (XDSSubmissionSet) it.next();
			log.debug("UUID : " + submission.getUUID());
			// Each submission is expected to carry an author and a patient, because both are
			// dereferenced without a check.
			log.debug("Author : " + submission.getAuthor().getLastName());
			log.debug("Patient : " + submission.getPatient().getIPP());
			log.debug("Comments : " + submission.getComments());
		}
		log.debug("finished");
	}

	// test
	public static void main(String[] args) {
		try {
			// Runs on the calling thread. Any exception from the query is printed rather than
			// rethrown.
			new RetrieveSubmissionExecutor().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
