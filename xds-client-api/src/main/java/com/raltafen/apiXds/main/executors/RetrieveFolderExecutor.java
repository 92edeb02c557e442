/*
 * Lists a patient's folders from a registry and logs their details and code pairs. execute builds
 * an author and a query request for the registry URL. It creates the patient through
 * XDSPatientFactory and sets the patient's source id, then queries folders by criteria and logs
 * each result. Nothing is written to disk and no file path is set. main runs the executor on one
 * thread through ExecutorHelper.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSFolder;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.helpers.XDSPatientFactory;
import com.raltafen.apiXds.helpers.XDSQueryRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.ExecutorHelper;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RetrieveFolderExecutor extends Main.Executor {
	public static final String NAME = "retrieveFolder";
	private Log log = LogFactory.getLog(this.getClass());

	public void execute() throws Exception {
		XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(getAuthorId(), getAuthorType());
		auteur.setNetworkId(getNetworkId());
		XDSQueryRequest queryRequest = XDSQueryRequestFactory.getInstance().create(getRegistryUrl(), auteur);

		XDSPatient patient = XDSPatientFactory.getInstance().create(getPatientId(),	getPatientAuthorityId());
		// The patient id is reused as the source patient id, paired with MockObjectFactory's
		// default document source.
		patient.setPatientSourceId(getPatientId(), MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE);
		
		auteur.setNetworkId(getNetworkId());
		// The second argument is the fixed "EV" criterion and the last two are empty. An empty
		// result only logs a size of 0 before finishing.
		List XDSfolderList = queryRequest.getXDSFolderListByCriteria(patient, "EV", "", "");
	    log.debug("Taille de la liste des folders : " + XDSfolderList.size());

		Iterator it = XDSfolderList.iterator();
		XDSFolder folder;
		while( it.hasNext() ) 
		{		
			folder = (XDSFolder) it.next();			
			log.debug("UUID : " + folder.getUUID());
			log.debug("Patient : " + folder.getPatient().getIPP());
			log.debug("Comments : " + folder.getComments());
			log.debug("LastUpdateTime : " + folder.getLastUpdateTime());
			// Codes and coding schemes are paired by index, so the loop relies on the coding
			// scheme list being at least as long as the code list.
			Object[] codeList = folder.getCodeList().toArray();
			Object[] codingScheme = folder.getCodingSchemeList().toArray();
			for (int i=0 ; i < codeList.length ; i++){
				log.debug("   codeList="+codeList[i] + ", codingScheme="+codingScheme[i]);
			}		
		}
		log.debug("finished");
	}

	public String getName() {
		return NAME;
	}

	// test
	public static void main(String[] args) {
		try {
		// Starts a single thread and sleeps one second after it, without waiting for the thread to
		// end.
		for (int i=0; i<1 ; i++){
			Thread t = new Thread(ExecutorHelper.getInstance().getRunnableFrom(new RetrieveFolderExecutor()));
			t.start();
			Thread.sleep(1000);
		}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
