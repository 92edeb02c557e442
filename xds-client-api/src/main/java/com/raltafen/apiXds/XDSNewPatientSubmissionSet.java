/*
 * Builds the patient-identity slots of an ebXML submission envelope for a new patient by
 * overriding the parent's setPatientSlots hook. Both constructors pass everything on to
 * XDSSubmissionSet. The patient must be set on the parent before the hook runs, or it throws. The
 * hook adds a sourcePatientId slot, then gathers PID-formatted strings for name, birth date, sex,
 * birthplace, addresses, phone and marital status into one multi-valued sourcePatientInfo slot
 * through XDSSubmissionRequest.
 */
package com.raltafen.apiXds;

import java.util.ArrayList;
import java.util.List;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryPackage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
  * Enveloppe de soumission transmettant les informations d'identité du patient au format ebXml
  * */
public class XDSNewPatientSubmissionSet extends XDSSubmissionSet
{
    private Log log = LogFactory.getLog(getClass()); 
    public XDSNewPatientSubmissionSet(String uniqueId, String contentTypeCode, String submissionTime, XDSDocumentSource documentSource)
    {
        super(uniqueId, contentTypeCode, submissionTime, documentSource);        
    }

    public XDSNewPatientSubmissionSet(String uniqueId, String contentTypeCode, String contentTypeCodeDisplayName, String contentTypeCodingScheme, String submissionTime, XDSDocumentSource documentSource )
    {
        super(uniqueId, contentTypeCode, contentTypeCodeDisplayName, contentTypeCodingScheme, submissionTime, documentSource);
    }   

    @Override
    protected RegistryPackage setPatientSlots(RegistryPackage registryPackage) throws JAXRException
    {
        log.debug("Utilisation de XDSNewPatientSubmissionSet.setPatientSlots");
        // This throws an unchecked exception, not the declared JAXRException, so a caller that
        // catches only JAXRException will not stop it.
        if (this.patient == null)
        {
            log.warn("Le patient est null");
            throw new RuntimeException("Patient is null. You should call first XDSSubmissionSet.setPatient()");
        }
        
        // Add source patient
        log.debug("Ajout du slot PATIENTSOURCEID");
        // Each addSlot call returns the package, and the result is reassigned so that later slots
        // go onto the returned object.
        registryPackage = XDSSubmissionRequest.addSlot(this.lcm, registryPackage, "sourcePatientId", this.patient.getSourceIdCX());
        // Add sourcePatientInfo Slot
        log.debug("Création d'une liste de valeur");
        List slotValueList = new ArrayList();
        
        // Name
        log.debug("Ajout du nom dans la liste de valeurs");
        // The names are joined with ~ after a PID-5| prefix: for names A and B the value is
        // PID-5|A~B, and for an empty list it is just PID-5|.
        String namePID = "PID-5|";
        for(int i = 0; i < this.patient.getNameList().size(); i++)
        {
            if(i != 0)
                namePID +="~";
            namePID += this.patient.getNameList().get(i);
        }
        // The name entry is added in every case, even when the name list is empty.
        slotValueList.add(namePID);
        
        // Birth date
        if (this.patient.getBirthDate() != null)
        {
            log.debug("Ajout de la date de naissance dans la liste de valeurs");
            slotValueList.add( this.patient.getBirthPID());
        }
        
        // Sex
        if (this.patient.getSexe() != null)
        {
            log.debug("Ajout du sexe dans la liste de valeurs");
            slotValueList.add( this.patient.getSexPID());
        }
        
        // Birth Address
        log.debug("Ajout du lieu de naissance dans la liste de valeurs");
        // Unlike birth date, sex, phone and marital status, the birthplace is added without a null
        // check.
        slotValueList.add(this.patient.getBirthAddressPID());
        
        // Address
        log.debug("Ajout de l'adresse dans la liste de valeurs");
        // addAll adds one entry for each address string returned, so the slot can hold several
        // address values.
        slotValueList.addAll(this.patient.getAddressesPID());
        
        // Phone
        if (this.patient.getPhoneNumber() != null)
        {
            log.debug("Ajout du téléphone dans la liste de valeurs");
            slotValueList.add( this.patient.getPhonePID());
        }
        
        // MaritalStatus
        if (this.patient.getMaritalStatus() != null)
        {
            log.debug("Ajout du status marital dans la liste de valeurs");
            slotValueList.add( this.patient.getMaritalStatusPID());
        }
        log.debug("Ajout de la liste de valeurs au slot PatientSourceInfo");
        
        // Add sourcePatientInfo
        registryPackage = (RegistryPackage)XDSSubmissionRequest.addSlots(this.lcm, registryPackage, "sourcePatientInfo", slotValueList);
        log.debug("SetPatientSlot terminé");
        return registryPackage;
    }
}
