/*
 * Builds a folder for a patient and submits it to the registry inside a submission set, then
 * records the request's first error through setError. One document source is created first and
 * shared by the submission set, the folder and the patient. The folder code defaults to EV and the
 * ALD code to null, and both can be changed through the setters before execute is called. The
 * author is set on the submission set only, while the patient goes on both the folder and the set.
 * No document entries are added here.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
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

public class SubmitFolderExecutor extends Main.Executor  
{
    public static final String NAME = "submitFolder";
    
    /**
     * Passed to createFolder on every execute, so it must be changed through setFolderCode before
     * execute to take effect.
     */
    private String folderCode  = "EV";
    /**
     * Null means no ALD code is set on the folder.
     */
    private String aldCode     = null;
    
    private Log    log = LogFactory.getLog(getClass());

    public String getName()
    {
        return NAME;
    }

    public void execute() throws Exception
    {

        XDSSubmissionRequest submissionRequest = XDSSubmissionRequestFactory.getInstance().create(getRegistryUrl());

        
        XDSDocumentSource docSource            = MockObjectFactory.getInstance().createDocumentSource();
        XDSSubmissionSet submissionSet         = MockObjectFactory.getInstance().createSubmissionSet(docSource);
        XDSAuthor auteur                       = MockObjectFactory.getInstance().createAuthor(getAuthorId(), getAuthorType());
        
        submissionSet.setAuthor(auteur);
                
        XDSFolder folder = MockObjectFactory.getInstance().createFolder(getFolderCode(),docSource);
        
        // Skipping the call when the code is null leaves the folder's ALD code as the factory
        // created it.
        if (getAldCode()!=null)
        {
            folder.setALDCode(getAldCode());
        }
        
        XDSPatient patient = MockObjectFactory.getInstance().createPatient(getPatientId(), getPatientAuthorityId(), docSource);

        folder.setPatient(patient);
        submissionSet.setPatient(patient);
        
        submissionSet.addXDSFolder(folder);
        
        submissionRequest.setSubmissionSet(submissionSet);

        
        // The integer result is only logged; the stored error comes from getFirstError.
        int ierror = submissionRequest.send();
        setError(submissionRequest.getFirstError());
        
        log.debug("ierror :" + ierror);
        log.debug("finished.");
    }

    public static void main(String[] args)
    {
        try
        {
            // Runs synchronously on the main thread with the default folder code EV and no ALD
            // code.
            new SubmitFolderExecutor().execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * @return Returns the folderCode.
     */
    public String getFolderCode()
    {
        return folderCode;
    }
    /**
     * @param folderCode The folderCode to set.
     */
    public void setFolderCode(String folderCode)
    {
        this.folderCode = folderCode;
    }
    /**
     * @return Returns the aldCode.
     */
    public String getAldCode()
    {
        return aldCode;
    }
    /**
     * @param aldCode The aldCode to set.
     */
    public void setAldCode(String aldCode)
    {
        this.aldCode = aldCode;
    }
}
