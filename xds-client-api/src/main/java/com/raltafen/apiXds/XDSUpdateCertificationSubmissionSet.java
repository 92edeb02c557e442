/*
 * Builds an XDS submission set whose patient slots use an update identifier. Construction passes
 * straight to XDSSubmissionSet. The overridden setPatientSlots writes a sourcePatientId slot and a
 * multi-valued sourcePatientInfo slot of PID-prefixed strings taken from the patient. The patient
 * must be set before that method runs.
 */
package com.raltafen.apiXds;

import java.util.ArrayList;
import java.util.List;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryPackage;

/**
 * Description de la classe XDSUpdateCertificationSubmissionSet<br />
 */
public class XDSUpdateCertificationSubmissionSet extends XDSSubmissionSet
{

  /****************************************************************************/  
  /*                               Constructeurs                              */                                      
  /****************************************************************************/  
  /**
   * Constructeur du sujet de soumission de certification
   */
  public XDSUpdateCertificationSubmissionSet(String uniqueId, String contentTypeCode, String submissionTime, XDSDocumentSource documentSource) 
  {
    super(uniqueId, contentTypeCode, submissionTime, documentSource);
  }

  public XDSUpdateCertificationSubmissionSet(String uniqueId, String contentTypeCode, String contentTypeCodeDisplayName,
      String contentTypeCodingScheme, String submissionTime, XDSDocumentSource documentSource) 
  {
    super(uniqueId, contentTypeCode, contentTypeCodeDisplayName, contentTypeCodingScheme, submissionTime, documentSource);
  }
  
  /****************************************************************************/  
  /*                                 Services                                 */
  /****************************************************************************/
  

  /**
   * Adds all properties of sourcePatientInfo to the submissionSet.<br />
   */
  @Override
  protected RegistryPackage setPatientSlots(RegistryPackage registryPackage) throws JAXRException {
    
    // An unchecked exception, not a JAXRException, signals that setPatient was not called first.
    if (patient == null ) {
      throw new RuntimeException("Patient is null. You should call first XDSSubmissionSet.setPatient()");
    }
    
    // addSlot returns the package, so the result is reassigned and later slots go onto that
    // instance.
    registryPackage = XDSSubmissionRequest.addSlot(lcm, registryPackage, "sourcePatientId", patient.getSourceIdCX());

    List slotValueList = new ArrayList();

    // Names are joined with "~" after the "PID-5|" prefix, so names [A, B] give "PID-5|A~B" and an
    // empty list gives just "PID-5|".
    String namePID = "PID-5|";
    for(int i = 0; i < patient.getNameList().size(); i++) {
      if (i != 0) {
        namePID += "~";
      }
      namePID += patient.getNameList().get(i);
    }

    String idCXPID = "PID-3|".concat(patient.getIdCX());

    slotValueList.add(namePID);
    slotValueList.add(idCXPID);
    // The update identifier is placed right after the PID-3 value.
    slotValueList.add(patient.getUpdateIdCVPID());
    slotValueList.add(patient.getBirthPID());
    slotValueList.add(patient.getSexPID());
    slotValueList.add(patient.getBirthAddressPID());
    // addAll adds each address as its own slot value, in list order, between the birth address and
    // the phone.
    slotValueList.addAll(patient.getAddressesPID());
    slotValueList.add(patient.getPhonePID());
    slotValueList.add(patient.getMaritalStatusPID());

    registryPackage = (RegistryPackage) XDSSubmissionRequest.addSlots(lcm, registryPackage, "sourcePatientInfo", slotValueList);
    
    return registryPackage;
  }
  
} //XDSUpdateCertificationSubmissionSet
