/*
 * Builds an XDS folder and turns it into an ebXML registry package. The constructor checks the id
 * and document source and derives the qualified unique id. Callers then attach a patient and
 * codes, and getRegistryPackage converts this state for submission. Codes are kept in three
 * parallel lists, so every add or removal touches all three at the same index. The constructor,
 * setPatient and addCode do not throw on bad input; they record a message readable through
 * GetErrordetail, and the setters also return an XDSException status code.
 */
package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSFolderItf;
import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.sun.xml.registry.ebxml.BusinessLifeCycleManagerImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.RegistryPackage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XDSFolder implements XDSFolderItf
{
    private Log log = LogFactory.getLog(getClass());

    XDSPatient patient     ;

    String uniqueId ;
    String sourceOID ;

    protected String uniqueId_UID ;
    String comments = "" ;
    XDSDocumentSource documentSource ;

    /**
     * Entry i of each list holds the value, display name and coding scheme of the same code.
     */
    private List codeList = new ArrayList() ;
    private List codeDisplayNameList = new ArrayList() ;
    private List codingSchemeList = new ArrayList() ;

    /**
     * Set by getRegistryPackage; its per-code classification loop reads this field.
     */
    BusinessLifeCycleManagerImpl lcm ;

    String  errorMessage = "" ;

    String uuid = "";

    protected String lastUpdateTime = "";

    /**
     * With a null or empty id or a null source, this records the error and returns early, leaving
     * uniqueId, documentSource and uniqueId_UID null; no exception is raised.
     */
    public XDSFolder(String uniqueId, XDSDocumentSource documentSource )
    {
        /** Check if uniqueId is empty */
        if( uniqueId == null ) uniqueId = "";
        if ( ( uniqueId.length() == 0 ) | ( documentSource == null ) )
        {
            this.errorMessage = "L'id du folder et une source de document sont obligatoires" ;
            log.error("XDSFolder :" + this.errorMessage) ;
            return ;
        }
        this.uniqueId = uniqueId ;
        this.documentSource = documentSource ;
        this.sourceOID = documentSource.OID;
        if(XDSMetadataCore.XDSFRENCH_SPECIFICITIES_ENABLE){
            this.uniqueId_UID = XDSDocumentSource.get_HD_OID(documentSource.OID) + "^" + this.uniqueId ;
        }
        else
            this.uniqueId_UID = documentSource.getAssigningAutorityOID() + "." + this.uniqueId ;
        
        log.debug("Création d'un folder");
    }

    protected XDSFolder()
    {

    }

    /** Methods */
    public int setPatient(XDSPatient patient)
    {
        // A null patient is rejected and any earlier patient is kept.
        if (patient != null)
        {
            this.patient = patient ;
            log.debug("Affectation du patient au XDSFolder: IPP :" + this.patient.getIPP() + " Nom-Prénom :" + this.patient.getLastName() + " - " + this.patient.getFirstName());
        }
        else
        {
            log.error("XDSFolder.setPatient : "+XDSException.INVALID_DATA_EXCEPTION_MSG);
            this.errorMessage = XDSException.INVALID_DATA_EXCEPTION_MSG;
            return XDSException.INVALID_DATA_EXCEPTION ;
        }

        return XDSException.NO_EXCEPTION ;
    }

    public XDSPatient getPatient()
    {
        return this.patient ;
    }

    public int addFolderCode(String l_code)
    {
        // Looks the code up in the folder code table and adds its value, its name and the table's
        // coding scheme; addCode rejects the entry if any of them is empty.
        return addCode(XDSMetadataCore.getInstance().getFolderCodesInitializer().getCode(l_code).getValue(),
                       XDSMetadataCore.getInstance().getFolderCodesInitializer().getCode(l_code).getName(),
                       XDSMetadataCore.getInstance().getFolderCodesInitializer().getCodingScheme());
    }

    public int addALDCode(String l_code)
    {
        return addCode(XDSMetadataCore.getInstance().getALDCodesInitializer().getCode(l_code).getValue(),
                       XDSMetadataCore.getInstance().getALDCodesInitializer().getCode(l_code).getName(),
                       XDSMetadataCore.getInstance().getALDCodesInitializer().getCodingScheme());
    }
    public int addNetworkCode(String l_code)
    {
        return addCode(XDSMetadataCore.getInstance().getNetworkCodesInitializer().getCode(l_code).getValue(),
                XDSMetadataCore.getInstance().getNetworkCodesInitializer().getCode(l_code).getName(),
                XDSMetadataCore.getInstance().getNetworkCodesInitializer().getCodingScheme());
    }
    
    public int addCode(String code, String codeDisplayName, String codingScheme)
    {
        /** Check si les params sont vides */
        if ( ( code.length() != 0 ) & ( codeDisplayName.length() != 0 ) & (codingScheme.length() != 0) )
        {
            codeList.add(code) ;
            codeDisplayNameList.add(codeDisplayName) ;
            codingSchemeList.add(codingScheme) ;
            log.debug("Affectation du code "+code+", "+codeDisplayName+" au Folder : " + uniqueId_UID);
        }
        else
        {
            log.error("XDSFolder.addCode : Paramètres vides");
            this.errorMessage = XDSException.INVALID_DATA_EXCEPTION_MSG;
            return XDSException.INVALID_DATA_EXCEPTION ;
        }
        return XDSException.NO_EXCEPTION ;
    }

    /**
     * Replaces rather than adds. Entries of the folder and ALD coding schemes are dropped first,
     * so repeated calls leave at most one folder code "EV" and one ALD code.
     */
    public void setALDCode(String code)
    {
        this.removeOldCodeWithCodingScheme(XDSMetadataCore.getInstance().getFolderCodingScheme());
        this.addFolderCode("EV");
        this.removeOldCodeWithCodingScheme(XDSMetadataCore.getInstance().getALDCodingScheme());
        this.addALDCode(code);
    }

    /**
     * Returns the list itself, so changes made by a caller alter the folder's codes and can
     * misalign them with the other two lists.
     */
    public List getCodeList()
    {
        return codeList ;
    }

    public String getFirstCode()
    {
        return (getCodeList() != null && !getCodeList().isEmpty()) ? (String) getCodeList().get(0) : null;
    }

    public List getCodeDisplayNameList()
    {
        return this.codeDisplayNameList ;
    }

    public List getCodingSchemeList()
    {
        return this.codingSchemeList ;
    }


    public void setComments(String comments)
    {
        this.comments = comments ;
    }

    public String getComments()
    {
        return this.comments ;
    }
    
    public String getLastUpdateTime() 
    {
        return this.lastUpdateTime ; 
    }
    
    public String getUUID()
    {
        return this.uuid ;
    }
    
    public String GetErrordetail()
    {
        return this.errorMessage ;
    }

    /**
     * The patient must be set beforehand, because its CX id becomes the patientId identifier.
     */
    protected RegistryPackage getRegistryPackage(BusinessLifeCycleManagerImpl lcm) throws XDSException
    {
        try
        {
            this.lcm = lcm ;
            RegistryPackage registryPackage = lcm.createRegistryPackage("XDSFolder");

            if (comments.length() != 0)
            {
                InternationalString description = registryPackage.getDescription();
                description.setValue(this.comments);
                registryPackage.setDescription(description);
            }

            // The folder classification comes first, then the uniqueId and patientId identifiers,
            // then one classification per code index.
            registryPackage = XDSSubmissionRequest.addClassification(lcm, registryPackage, XDSMetadata.XDSFOLDER_UUID);
            registryPackage = XDSSubmissionRequest.addExternalIdentifier(lcm, registryPackage, "XDSFolder.uniqueId", this.uniqueId_UID, XDSMetadata.XDSFOLDER_UNIQUEID_UUID);
            registryPackage = XDSSubmissionRequest.addExternalIdentifier(lcm, registryPackage, "XDSFolder.patientId", this.patient.getIdCX(), XDSMetadata.XDSFOLDER_PATIENTID_UUID);

            for (int i = 0 ; i < codeList.size() ; i++)
            {
                registryPackage = XDSSubmissionRequest.addExternalClassification(this.lcm, registryPackage, XDSMetadata.XDSFOLDER_CODE_UUID, (String)codeList.get(i), (String)codeDisplayNameList.get(i), (String)codingSchemeList.get(i));
            }
            return registryPackage;
        }
        catch (JAXRException e)
        {
            // A JAXR failure is wrapped as XDSFOLDER_PARSE_EXCEPTION, keeping the original cause.
            String msg = "Erreur lors de la génération du classeur au format ebXml " + e.getMessage();
            throw new XDSException(msg, e, XDSException.XDSFOLDER_PARSE_EXCEPTION);
        }
    }

    private void setCodeList(List codeList)
    {
        this.codeList = codeList;
    }

    private void setCodeDisplayNameList(List codeDisplayNameList)
    {
        this.codeDisplayNameList = codeDisplayNameList;
    }

    private void setCodingSchemeList(List codingSchemeList)
    {
        this.codingSchemeList = codingSchemeList;
    }

    /**
     * Swaps in fresh lists instead of clearing them, so lists handed out earlier keep their
     * contents.
     */
    private void removeAllCodes()
    {
        this.setCodeList(new ArrayList());
        this.setCodeDisplayNameList(new ArrayList());
        this.setCodingSchemeList(new ArrayList());
    }

    private void removeOldCodeWithCodingScheme(String codingScheme)
    {
        int i = 0;

        // les trois listes sont parallèles : on retire par position, pas par valeur
        for(Iterator it = this.getCodingSchemeList().iterator(); it.hasNext();)
        {
            String codeCodingScheme = (String) it.next();
            // i only advances on a non-match, because a removal shifts the next entry into the
            // same index. Example: removing A from schemes [A, B, A] removes index 0, giving [B,
            // A]; B moves i to 1; the A at index 1 is removed, leaving [B].
            if(codingScheme.equals(codeCodingScheme))
            {
                this.getCodeList().remove(i);
                this.getCodeDisplayNameList().remove(i);
                // The scheme is removed through the iterator so the iteration stays valid.
                it.remove();
            }
            else
                i++;

        }
    }

}
