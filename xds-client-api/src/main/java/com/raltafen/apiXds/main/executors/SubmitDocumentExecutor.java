/*
 * Builds one document submission and sends it to the registry at getRegistryUrl(), then records
 * the request's first error through setError. A single document source is created first and handed
 * to the patient, the document entry and the submission set, so all three are built against the
 * same source. The constructor replaces the file path with the xds.main.default.file property, and
 * execute builds the document entry from whatever path is set when it runs. The main method runs
 * one executor on a new thread through ExecutorHelper.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSSubmissionRequest;
import com.raltafen.apiXds.XDSSubmissionSet;
import com.raltafen.apiXds.helpers.XDSSubmissionRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.ExecutorHelper;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitDocumentExecutor extends Main.Executor  
{
    public static String NAME = "submitDocument";

    private Log    log = LogFactory.getLog(getClass());

    public SubmitDocumentExecutor()
    {
        super();
        // The path held before this call is the fallback, so it stays unchanged when the property
        // is absent.
        setFilepath(getProps().getProperty("xds.main.default.file", getFilepath()));
    }

    public String getName()
    {
        return NAME;
    }

    public void execute() throws Exception
    {
        XDSDocumentSource docSource = MockObjectFactory.getInstance().createDocumentSource();

        XDSSubmissionRequest submissionRequest = XDSSubmissionRequestFactory.getInstance().create(getRegistryUrl());
        XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(getAuthorId(), getAuthorType());

        // The network id is applied after the factory builds the author, so it is already set
        // before this author is attached to both the entry and the set.
        auteur.setNetworkId(getNetworkId());
        
        XDSPatient patient = MockObjectFactory.getInstance().createPatient(
                                        getPatientId(), 
                                        getPatientAuthorityId(), 
                                        docSource);

        XDSDocumentEntry documentEntry = MockObjectFactory.getInstance().createDocumentEntry(getFilepath(), docSource);
        
        documentEntry.setPatient(patient);
        documentEntry.setAuthor(auteur);

        XDSSubmissionSet submissionSet = MockObjectFactory.getInstance().createSubmissionSet(docSource);
        submissionSet.setAuthor(auteur);
        submissionSet.setPatient(patient);
        // The author and patient go on both the document entry and the submission set, and the set
        // is fully filled before it is placed on the request.
        submissionSet.addXDSDocument(documentEntry);
        
        submissionRequest.setSubmissionSet(submissionSet);

        // The integer result is only logged; the error that callers see comes from getFirstError
        // on the next line.
        int ierror = submissionRequest.send();
        setError(submissionRequest.getFirstError());
        
        log.debug("ierror :" + ierror);
    }

    public static void main(String[] args)
    {
        try
        {
            // The loop body runs once; the one-second sleep only delays the main thread and does
            // not wait for the worker thread to finish.
            for(int i=0;i<1 ;i++) 
            {
                Thread t = new Thread (ExecutorHelper.getInstance().getRunnableFrom(new SubmitDocumentExecutor()));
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
