/*
 * Creates a new folder and a new document in one submission. A mock document entry from the
 * configured file and a mock folder with the default code type share one document source and one
 * patient. The document is linked to the folder, and both are added to a submission set that is
 * sent to the registry URL. The outcome is only logged: the return code always, and the first
 * error's message when that code is nonzero. `main` runs `execute` directly on the calling thread.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSFolder;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSSubmissionRequest;
import com.raltafen.apiXds.XDSSubmissionSet;
import com.raltafen.apiXds.helpers.XDSSubmissionRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitFolderWithDocumentExecutor extends Main.Executor  
{
    public static final String NAME = "submitFolderWithDocument";

    private Log    log = LogFactory.getLog(getClass());

    public SubmitFolderWithDocumentExecutor()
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
        XDSSubmissionRequest XDSSubRequest = XDSSubmissionRequestFactory.getInstance().create(getRegistryUrl());
        XDSDocumentSource docSource = MockObjectFactory.getInstance().createDocumentSource();
        XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(getAuthorId(), getAuthorType());
        XDSPatient patient = MockObjectFactory.getInstance().createPatient(getPatientId(), getPatientAuthorityId(), docSource);

        XDSDocumentEntry doc = MockObjectFactory.getInstance().createDocumentEntry(getFilepath(), docSource);
        XDSFolder folder = MockObjectFactory.getInstance().createFolder(MockObjectFactory.DEFAULT_FOLDER_CODETYPE_VALUE, docSource);
        
        doc.setPatient(patient);
        doc.setAuthor(auteur);
        
        // The folder gets the patient but no author; the author is set only on the document and
        // the submission set.
        folder.setPatient(patient);
        
        doc.linkToFolder(folder);
        
        XDSSubmissionSet submissionSet = MockObjectFactory.getInstance().createSubmissionSet(docSource);
        submissionSet.setAuthor(auteur);
        submissionSet.setPatient(patient);
        
        submissionSet.addXDSDocument(doc);
        // The folder is new, so it is added to the set alongside the document that links to it.
        submissionSet.addXDSFolder(folder);
        
        XDSSubRequest.setSubmissionSet(submissionSet);
        
        int ierror = XDSSubRequest.send();
        
        log.debug("ierror :" + ierror);
        // A nonzero code is treated as failure, and only then is the first error read and its
        // message logged.
        if (ierror!=0)
        {
            log.debug("error message :" + XDSSubRequest.getFirstError().getMessage());
        }
        
        log.debug("finished.");
    }

    public static void main(String[] args)
    {
        try
        {
            // Runs `execute` synchronously on the calling thread and prints any exception it
            // throws.
            new SubmitFolderWithDocumentExecutor().execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
