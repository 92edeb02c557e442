/*
 * Submits one new document linked to two existing folders of the patient. `execute` queries the
 * registry's folders twice for the same patient, once with the code "MT" and once with "EV", and
 * takes the first folder of each result. If either result is empty, it logs and returns before
 * anything is built for submission. Otherwise the document entry from the configured file is
 * linked to both folders, added to a submission set with the shared patient and author, and sent.
 * The request's first error is recorded. `main` calls `execute` directly on the calling thread.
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
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitDocumentWithTwoFolderRefExecutor extends Main.Executor  
{
    public static final String NAME = "SubmitDocumentWithTwoFolderRefExecutor";

    private Log    log = LogFactory.getLog(getClass());

    public SubmitDocumentWithTwoFolderRefExecutor()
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
        // récupération des folders
        
        XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(getAuthorId(), getAuthorType());
        XDSQueryRequest queryRequest = XDSQueryRequestFactory.getInstance().create(getRegistryUrl(), auteur);

        XDSDocumentSource docSource = MockObjectFactory.getInstance().createDocumentSource();
        // The query uses the first author object; a second one with the same id and type is built
        // for the document and the set.
        auteur = MockObjectFactory.getInstance().createAuthor(getAuthorId(), getAuthorType());
        XDSPatient patient = MockObjectFactory.getInstance().createPatient(getPatientId(), getPatientAuthorityId(), docSource);

        log.debug("recherche de folders pour le patient :" + getPatientId());
        // Both criteria queries pass null for their last two arguments; only the code string
        // differs between them.
        List XDSFolderList = queryRequest.getXDSFolderListByCriteria(patient, "MT", null, null);

        // aucun folder trouvé, ou erreur pendant la requête
        if (XDSFolderList.isEmpty()) 
        {
            log.debug("La liste des folders est vide!");
            // Stopping here means no submission is sent and `setError` is not called.
            return;
        }
        
        XDSFolder folder1  = (XDSFolder) XDSFolderList.iterator().next();
        log.debug("Folder 1 UUID : "+folder1.getUUID());

        // The list variable is reused for the second query; `folder1` was already taken from the
        // first result, so it is unaffected.
        XDSFolderList = queryRequest.getXDSFolderListByCriteria(patient, "EV", null, null);

        // aucun folder trouvé, ou erreur pendant la requête
        if (XDSFolderList.isEmpty()) 
        {
            log.debug("La liste des folders est vide!");
            // Reaching this return means the first folder was found but the document is still not
            // submitted.
            return;
        }
        
        XDSFolder folder2  = (XDSFolder) XDSFolderList.iterator().next();
        log.debug("Folder 2 UUID : "+folder2.getUUID());

        XDSSubmissionRequest XDSSubRequest = XDSSubmissionRequestFactory.getInstance().create(getRegistryUrl());

        log.debug("Création d'un document ");
        XDSDocumentEntry doc = MockObjectFactory.getInstance().createDocumentEntry(getFilepath(), docSource);
        doc.setPatient(patient);
        doc.setAuthor(auteur);
        
        log.debug("lien entre doc et folder");
        // Both links go on the same entry; nothing compares `folder1` with `folder2`, so if both
        // queries return the same folder first, it is linked twice.
        doc.linkToFolder(folder1);
        doc.linkToFolder(folder2);
        
        XDSSubmissionSet submissionSet = MockObjectFactory.getInstance().createSubmissionSet(docSource);
        submissionSet.setAuthor(auteur);
        submissionSet.setPatient(patient);
        
        submissionSet.addXDSDocument(doc);
        
        XDSSubRequest.setSubmissionSet(submissionSet);
        
        int ierror = XDSSubRequest.send();
        // The return code is only logged; the executor keeps the first error read back from the
        // request.
        setError(XDSSubRequest.getFirstError());
        
        log.debug("ierror :" + ierror);
        log.debug("finished");
    }

    public static void main(String[] args)
    {
        try
        {
            // Unlike the thread-based launchers, this runs `execute` synchronously and prints any
            // exception it throws.
            new SubmitDocumentWithTwoFolderRefExecutor().execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
