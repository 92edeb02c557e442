/*
 * Queries the registry for a patient's document entries and tries to set the confidentiality code
 * of the first entry returned to the fixed value 1. One author object is used to create both the
 * query request and the update request, both for the same registry URL. The query passes empty
 * strings for six criteria and null for the last, so the patient is the only criterion given. When
 * the list is empty, only the query's error number is logged and no update request is created.
 */
package com.raltafen.apiXds.main.executors;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.XDSUpdateRequest;
import com.raltafen.apiXds.helpers.XDSQueryRequestFactory;
import com.raltafen.apiXds.helpers.XDSUpdateRequestFactory;
import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateConfidentialityCodeDocumentExecutor extends Main.Executor  
{
    /**
     * Sent as the new confidentiality code; the log at the update step notes that the registry may
     * refuse the change.
     */
    private final static String CONFIDENTIALITY_CODETYPE_VALUE = "1";
    
    public static final String NAME = "updateConfidentialityCodeDocument";
     
    private Log    log = LogFactory.getLog(getClass());


    public String getName()
    {
        return NAME;
    }

    public void execute() throws Exception
    {
        // obtention d'un objet author
        XDSAuthor auteur = MockObjectFactory.getInstance().createAuthor(getAuthorId(), getAuthorType());
        
        // obtention d'un objet XDSQueryRequest. Celui-ci contient les informations
        // essentielles au déclenchement de l'action voulue
        XDSQueryRequest queryRequest = XDSQueryRequestFactory.getInstance().create(getRegistryUrl(), auteur);
        
        // obtention d'un objet patient
        XDSPatient patient = new XDSPatient(getPatientId(), getPatientAuthorityId());

        // obtention de la liste des documents du patient
        List XDSdocumentList = queryRequest.getXDSDocumentEntryListByCriteria(patient,"","","","","","",null);

        if (XDSdocumentList.isEmpty())
        {
            // Logs 0 when the query recorded no error, for example when the patient simply has no
            // documents.
            int errorCode = queryRequest.getFirstError() != null ? queryRequest.getFirstError().getNumber() : 0;
        	log.debug("La liste des documents est vide! | code d'erreur : " + errorCode);
        }
        // Execution goes on after an empty list; hasNext is then false, so the update block is
        // skipped.
        Iterator it = XDSdocumentList.iterator();
        
        // An if rather than a loop: only the first entry is updated, even when the patient has
        // several documents.
        if(it.hasNext())
        {
        	XDSDocumentEntry docEntry = (XDSDocumentEntry) it.next();
        	log.debug("UUID : " + docEntry.getUUID());
        	log.debug("  confidentialityCode : " + docEntry.getConfidentialityCode());
        	log.debug("  we'll try to change it to 1 (might not be allowed)");
        	
        	XDSUpdateRequest updateRequest = XDSUpdateRequestFactory.getInstance().create(getRegistryUrl(), auteur);
        	// The result is only logged; unlike the submit executors, this method never calls
        	// setError.
        	int ierror = updateRequest.updateConfidentialityCode(docEntry, CONFIDENTIALITY_CODETYPE_VALUE);
        	
        	log.debug("ioError :" + ierror);
        }
        
        
        log.debug("finished");
    }

    public static void main(String[] args)
    {
        try
        {
            new UpdateConfidentialityCodeDocumentExecutor().execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
