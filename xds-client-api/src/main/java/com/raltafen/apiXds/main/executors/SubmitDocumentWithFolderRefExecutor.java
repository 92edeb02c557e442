/*
 * Submits one new document linked to a folder that already exists for the patient. `execute` first
 * asks the registry for the patient's folders and takes the first one the list's iterator returns.
 * When the list is empty it stops with only a debug log. Otherwise it builds a mock document entry
 * from the configured file, links it to that folder and places it in a submission set with the
 * same patient and author. It then sends the set and records the first error. `main` runs one
 * instance on a separate thread.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSFolder;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.XDSSubmissionRequest;
import com.raltafen.apiXds.XDSSubmissionSet;
import com.raltafen.apiXds.helpers.XDSQueryRequestFactory;
import com.raltafen.apiXds.helpers.XDSSubmissionRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.ExecutorHelper;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitDocumentWithFolderRefExecutor extends Main.Executor  
{
    public static final String NAME = "submitDocumentWithFolderRef";

    private Log    log = LogFactory.getLog(getClass());

    public SubmitDocumentWithFolderRefExecutor()
    {
        super();
        // The `xds.main.default.file` property overrides the path; without it the path left by the
        // base constructor is kept.
        setFilepath(getProps().getProperty("xds.main.default.file", getFilepath()));
    }

    public String getName()
    {
        return NAME;
    }

    public void execute() throws Exception
    {
        // récupération d'un folder
        
        XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(getAuthorId(), getAuthorType());
        // The query request gets the first author object; the author is then rebuilt from the same
        // id and type, so the query and the submission use different instances.
        XDSQueryRequest queryRequest = XDSQueryRequestFactory.getInstance().create(getRegistryUrl(), auteur);

        XDSDocumentSource docSource = MockObjectFactory.getInstance().createDocumentSource();
        auteur = MockObjectFactory.getInstance().createAuthor(getAuthorId(), getAuthorType());
        // The same patient object is used both to query folders and as the patient of the document
        // and the submission set.
        XDSPatient patient = MockObjectFactory.getInstance().createPatient(getPatientId(), getPatientAuthorityId(), docSource);

        log.debug("recherche de folders pour le patient :" + getPatientId());
        // The list is raw, so its elements are cast to `XDSFolder` when read.
        List XDSFolderList = queryRequest.getXDSFolderList(patient);

        // aucun folder trouvé, ou erreur pendant la requête
        if (XDSFolderList.isEmpty()) 
        {
            log.debug("La liste des folders est vide!");
            // Returning here happens before any submission request exists, so nothing is sent and
            // `setError` is not called on this run.
            return;
        }
        
        // Only the first element is used; with several folders, the list's order decides which one
        // the document is linked to.
        XDSFolder folder  = (XDSFolder) XDSFolderList.iterator().next();
        log.debug("Folder UUID : "+folder.getUUID());

        XDSSubmissionRequest XDSSubRequest = XDSSubmissionRequestFactory.getInstance().create(getRegistryUrl());

        log.debug("Création d'un document ");
        XDSDocumentEntry doc = MockObjectFactory.getInstance().createDocumentEntry(getFilepath(), docSource);
        doc.setPatient(patient);
        doc.setAuthor(auteur);
        
        log.debug("lien entre doc et folder");
        // The folder itself is not added to the submission set; the submission carries only the
        // document's link to it.
        doc.linkToFolder(folder);
        
        XDSSubmissionSet submissionSet = MockObjectFactory.getInstance().createSubmissionSet(docSource);
        submissionSet.setAuthor(auteur);
        submissionSet.setPatient(patient);
        
        submissionSet.addXDSDocument(doc);
        
        XDSSubRequest.setSubmissionSet(submissionSet);
        
        // The return code is only logged; the executor keeps the first error read back from the
        // request.
        int ierror = XDSSubRequest.send();
        setError(XDSSubRequest.getFirstError());
        
        log.debug("ierror :" + ierror);
        log.debug("finished");
    }

    public static void main(String[] args)
    {
        try
        {
            for(int i=0;i<1 ;i++) 
            {
                // The loop runs once; sleeping after `start` does not join the thread, it only
                // delays a next start if the bound is raised.
                Thread t = new Thread (ExecutorHelper.getInstance().getRunnableFrom(new SubmitDocumentWithFolderRefExecutor()));
                t.start();
                Thread.sleep(1000);
            }            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
