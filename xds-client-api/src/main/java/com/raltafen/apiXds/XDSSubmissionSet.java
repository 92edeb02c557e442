/*
 * Builds the ebXML RegistryPackage for an XDS submission set. The constructor checks the required
 * fields and derives the registry unique identifier. The setters attach an author, a patient,
 * documents and folders. getRegistryPackage then turns that state into a package through
 * XDSSubmissionRequest helpers. Failures in the constructor and setters do not throw: they store a
 * message that GetErrordetail returns, and the setters also return an int code. getRegistryPackage
 * stores the lcm in a field that the two slot methods read, so it must set it before calling them,
 * and it needs author, patient and documentSource in place.
 */
package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.apiXds.ebxmlrr.ExtrinsicObjectFactory;
import com.raltafen.xml.registry.ebxml.exception.XDSJAXRException;
import com.sun.xml.registry.ebxml.BusinessLifeCycleManagerImpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.RegistryPackage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Description du class XDSSubmission set<br />
 */
public class XDSSubmissionSet 

{
  
  private Log log = LogFactory.getLog(getClass());
  
  //Attributs du sujet de soumission
  String contentTypeCode      ="";
  String contentTypeCodeDisplayName="";
  String contentTypeCodingScheme="";
  protected String submissionTime   ="";
  
  //Identifiants unique du sujet de soumission
  String uniqueId;                    //Chaine de caractère unique au document fourni par le Client
  String sourceOID             ="";   //Partie OID de l'UniqueId
  /**
   * Registry form of the unique id, built in the full constructor from the document source OID and
   * uniqueId, then checked against the external identifier size limit.
   */
  protected String uniqueId_UID          ="";   //URI de l'UniqueId

  //Attributs du sujet descriptif
  String comments = "";
  XDSAuthor author;
  XDSPatient patient;

  //Attributs de l’ensemble de soumission
  List documentEntryList = new ArrayList();;                   //Vector de XDSDocumentEntry
  /**
   * Raw lists: documentEntryList holds entries added by addXDSDocument, this one entries added by
   * addByReferenceXDSDocument, and folderList holds folders added by addXDSFolder.
   */
  List referencedDocumentEntryList = new ArrayList();          //Documents deja contenu dans le registre
  List folderList = new ArrayList();
  
  /**
   * Null until getRegistryPackage assigns it; setAuthorSlots and setPatientSlots read this field
   * rather than taking the manager as a parameter.
   */
  BusinessLifeCycleManagerImpl lcm; 
  
  //Attributs d'identification techniques
  XDSDocumentSource documentSource;  //Système source contenant la date liaison à l'UniqueId
  String uuid="";                    //UUID identifiant le sujet de soumission
  
  
  //Attributs de test
  String errorMessage="";
  

  /**
   * Constructeur du sujet de soumission
   */
  public XDSSubmissionSet(String uniqueId, String contentTypeCode, String submissionTime, XDSDocumentSource documentSource) 
  {
    // Looks the key up in the content type code table to get the code value, display name and
    // coding scheme, then delegates to the full constructor, so all of its checks apply too.
    this(uniqueId, 
        XDSMetadataCore.getInstance().getContentTypeCodesInitializer().getCode(contentTypeCode).getValue(),
        XDSMetadataCore.getInstance().getContentTypeCodesInitializer().getCode(contentTypeCode).getName(),
        XDSMetadataCore.getInstance().getContentTypeCodesInitializer().getCodingScheme(), 
        submissionTime, 
        documentSource);
  }
  
  
  /**
   * Constructeur du sujet de soumission
   */
  public XDSSubmissionSet(String uniqueId, String contentTypeCode, String contentTypeCodeDisplayName,
      String contentTypeCodingScheme, String submissionTime, XDSDocumentSource documentSource) 
  {
    // Null arguments become empty strings, so the single length test below covers both null and
    // empty input.
    if (uniqueId == null) uniqueId = "";
    if (contentTypeCode == null) contentTypeCode = "";
    if (contentTypeCodeDisplayName == null) contentTypeCodeDisplayName = "";
    if (contentTypeCodingScheme == null) contentTypeCodingScheme = "";
    if (submissionTime == null) submissionTime = "";
    // contentTypeCodingScheme is not part of this check and may stay empty. On failure the
    // constructor returns early, so every field keeps its default and documentSource stays null.
    // The object is still created, and callers must inspect GetErrordetail.
    if (uniqueId.length()==0           |
        contentTypeCode.length()==0    |
        contentTypeCodeDisplayName.length()==0    |
        submissionTime.length()==0     |
        (documentSource==null)
        )
    {
      this.errorMessage = XDSException.INVALID_DATA_EXCEPTION_MSG;
      log.error("XDSSubmissionSet : Certains paramètres obligatoires sont vides");
      return;
    }
    
    this.uniqueId            = uniqueId;
    // sourceOID is copied here, before uniqueId_UID is derived from the same OID below.
    this.sourceOID           = documentSource.OID;
    this.submissionTime      = submissionTime;
    this.contentTypeCode     = contentTypeCode;
    this.contentTypeCodeDisplayName=contentTypeCodeDisplayName;
    this.contentTypeCodingScheme=contentTypeCodingScheme;
    this.documentSource      = documentSource;
    
    if (XDSMetadataCore.XDSFRENCH_SPECIFICITIES_ENABLE) {
      this.uniqueId_UID = XDSDocumentSource.get_HD_OID(documentSource.OID) + "^" + this.uniqueId;
    } else {
      this.uniqueId_UID = documentSource.getAssigningAutorityOID() + "." + this.uniqueId;
    }

    // An overlong value only records an error and logs it. Construction continues and all fields
    // stay assigned.
    if (this.uniqueId_UID.length() > ExtrinsicObjectFactory.EXTERNAL_IDENTIFIER_VALUE_MAX_SIZE) {
      this.errorMessage = XDSException.UNIQUEID_UID_TOO_LONG_EXCEPTION_MSG;
      log.error(XDSException.UNIQUEID_UID_TOO_LONG_EXCEPTION_MSG + this.uniqueId_UID);
    }
    
    log.debug("Création d'un XDSSubmissionSet");
  }
  
  /**
   * Leaves every field at its default, including a null documentSource that getRegistryPackage
   * dereferences.
   */
  protected XDSSubmissionSet()
  {
    
  }
  
  /**
   * Returns NO_EXCEPTION or NULL_AUTHOR_EXCEPTION. On null the previous author is kept and
   * errorMessage is overwritten.
   */
  public int setAuthor(XDSAuthor author)
  {
    if (author!=null) 
    {
      log.debug("Auteur de l'envoi :"+author.getAuthorPerson());
      this.author = author;
      return XDSException.NO_EXCEPTION;
    }else 
    {
      errorMessage=XDSException.NULL_AUTHOR_EXCEPTION_MSG;
      log.error("XDSSubmissionSet.setAuthor : Aucun auteur spécifié");
      return XDSException.NULL_AUTHOR_EXCEPTION;
    }
  }
  
  /**
   * Same contract as setAuthor. A patient must be set before getRegistryPackage, which reads it
   * for patientId and the patient slots.
   */
  public int setPatient(XDSPatient patient)
  {
    if (patient!=null)
    {
      log.debug("Patient :"+patient.getLastName());
      this.patient = patient;
      return XDSException.NO_EXCEPTION;
    }else
    {
      errorMessage=XDSException.NULL_PATIENT_EXCEPTION_MSG;
      log.error("XDSSubmissionSet.setPatient : Aucun patient spécifié");
      return XDSException.NULL_PATIENT_EXCEPTION;
    }
  }
  
  /**
   * Modification de la description
   */
   public void setComments(String comments)
   {
     // A null comment is stored as empty, which getRegistryPackage treats as no description.
     if (comments==null) {
       comments="";
     }
     this.comments=comments;
   }
  
  /**
   * Renvoi le code 410 si une erreur est constaté
   */
  public int addXDSDocument(XDSDocumentEntry documentEntry)
  {
    // No duplicate check is made, so adding the same entry twice appends it twice.
    if (documentEntry!=null)
    {
        log.debug("Ajout de document à l'enveloppe de soumission : UniqueId :"+documentEntry.uniqueId);
        documentEntryList.add(documentEntry);
        return XDSException.NO_EXCEPTION;
    }else
    {
      errorMessage=XDSException.NULL_DOCUMENT_EXCEPTION_MSG;
      log.error("XDSSubmissionSet.addXDSDocument : Aucun document spécifié");
      return XDSException.NULL_DOCUMENT_EXCEPTION;
    }
  }
  
  /**
   * Renvoi le code 410 si une erreur est constaté
   */
  public int addByReferenceXDSDocument(XDSDocumentEntry documentEntry)
  {
    // Entries added here go to a separate list, which isEmpty does not consult.
    if (documentEntry!=null)
    {
        log.debug("Ajout de document par référence à l'enveloppe de soumission : UniqueId :"+documentEntry.uniqueId);
        referencedDocumentEntryList.add(documentEntry);
        return XDSException.NO_EXCEPTION;
    }else
    {
      errorMessage=XDSException.NULL_DOCUMENT_EXCEPTION_MSG;
      log.error("XDSSubmissionSet.addByReferenceXDSDocument : Aucun document spécifié");
      return XDSException.NULL_DOCUMENT_EXCEPTION;
    }
  }
  
  /**
   * Renvoi le code 420 si une erreur est constaté
   */
  public int addXDSFolder(XDSFolder folder)
  {
    // Returns NULL_FOLDER_EXCEPTION on null, leaving folderList unchanged.
    if (folder!=null)
    {
        log.debug("Ajout de folder à l'enveloppe de soumission :"+folder.uniqueId);
        folderList.add(folder);
        return XDSException.NO_EXCEPTION;
    }else
    {
      errorMessage=XDSException.NULL_FOLDER_EXCEPTION_MSG;
      log.error("XDSSubmissionSet.addXDSFolder : Aucun classeur spécifié");
      return XDSException.NULL_FOLDER_EXCEPTION;
    }
  }
  

  /**
   * Retourne le detail d'une erreur
   */
  public String GetErrordetail()
  {
    // Holds only the most recent error, since each failure overwrites the last one. Successful
    // calls never clear it.
    return errorMessage;
  }
  

  public String getUUID()
  {
    return this.uuid;
  }
  public String getComments()
  {
    return this.comments;
  }
  public XDSAuthor getAuthor()
  {
    return this.author;
  }
  public XDSPatient getPatient()
  {
    return this.patient;
  }
  public String getUniqueId()
  {
    return this.uniqueId;
  }
  public XDSDocumentSource getDocumentSource()
  {
    return this.documentSource;
  }
  public String getContentTypeCode()
  {
    return this.contentTypeCode;
  }
  public String getContentTypeCodeDisplayName()
  {
    return this.contentTypeCodeDisplayName;
  }
  public String getContentTypeCodingScheme()
  {
    return this.contentTypeCodingScheme;
  }
  public String getSubmissionTime()
  {
    return this.submissionTime;
  }
  
  /**
   * Vaut true, si aucun document ou dossier n'est ajouté à l'enveloppe de soumission
   * Utile pour déterminer s'il y a un document à soumettre à l'enveloppe lors de l'appel à createDocumentSourceEnvelope
   */
  public boolean isEmpty()
  {
      // referencedDocumentEntryList is ignored, so a set holding only referenced documents reports
      // true. The non-short-circuit & evaluates both sides, with no effect beyond that.
      return (documentEntryList.isEmpty() & folderList.isEmpty());
  }

  

  /**
   * Retourne le registryPackage représentant l'enveloppe de soumission
   */
  protected RegistryPackage getRegistryPackage(BusinessLifeCycleManagerImpl lcm) throws XDSException
  {
    RegistryPackage registryPackage = null;
    try
    {
      // This must happen first, because setAuthorSlots and setPatientSlots use the field.
      this.lcm = lcm;
      
      log.debug("Creation du registry package");
      registryPackage = lcm.createRegistryPackage("XDSSubmissionSet");
      
      
      log.debug("Ajout du commentaire en tant que description");
      // The description is touched only for a non-empty comment. The package's existing
      // InternationalString is fetched, its value set, and it is reattached.
      if (comments.length()!=0) 
      {
        InternationalString description = registryPackage.getDescription();
        description.setValue(comments);
        registryPackage.setDescription(description);
      }
      
      
      log.debug("Ajout de la classification interne \"XDSSubmissionSet\" au RegistryPackage");
      // Each helper returns the package, so every step reassigns registryPackage and builds on the
      // previous result.
      registryPackage = XDSSubmissionRequest.addClassification(lcm, registryPackage, 
          XDSMetadataCore.XDSSUBMISSIONSET_UUID);
      
      
      log.debug("Ajout de l'identifiant unique dans la source uniqueId au RegistryPackage");
      registryPackage = XDSSubmissionRequest.addExternalIdentifier(lcm, registryPackage, 
          "XDSSubmissionSet.uniqueId",
          this.uniqueId_UID,
          XDSMetadataCore.XDSSUBMISSIONSET_UNIQUEID_UUID);
      
      
      log.debug("Ajout de l'identifiant unique de la source sourceId au RegistryPackage");
      // documentSource.id_CX requires the full constructor to have completed its assignments.
      registryPackage = XDSSubmissionRequest.addExternalIdentifier(lcm, registryPackage, 
          "XDSSubmissionSet.sourceId",
          documentSource.id_CX,
          XDSMetadataCore.XDSSUBMISSIONSET_SOURCEID_UUID);
      
      
      
      log.debug("Ajout du patientId au RegistryPackage");
      // The patient is dereferenced here, before the explicit null check in setPatientSlots is
      // reached.
      registryPackage = XDSSubmissionRequest.addExternalIdentifier(lcm, registryPackage, 
          "XDSSubmissionSet.patientId",
          patient.getIdCX(),
          XDSMetadataCore.XDSSUBMISSIONSET_PATIENTID_UUID);
      
      
      
      log.debug("Ajout des caractéristiques de l'auteur de l'envoi");
      // author is read without a null check, so setAuthor must have succeeded before this call.
      registryPackage = this.setAuthorSlots(registryPackage);


      log.debug("Ajout des caractéristiques du patient");
      registryPackage = this.setPatientSlots(registryPackage);
      
      

      log.debug("Ajout du slot \"Date de soumission\" du document");
      // submissionTime is stored exactly as the caller passed it, with no format check.
      registryPackage = XDSSubmissionRequest.addSlot(lcm, registryPackage, "submissionTime", this.submissionTime);
      
      
      log.debug("Ajout de la classification externe \"contentTypeCode\" au RegistryPackage");
      // The classification carries the code value, its display name and its coding scheme from the
      // constructor.
      registryPackage = XDSSubmissionRequest.addExternalClassification(lcm, registryPackage, 
          XDSMetadataCore.XDSSUBMISSIONSET_CONTENTTYPECODE_UUID, 
          contentTypeCode,
          contentTypeCodeDisplayName,
          contentTypeCodingScheme);

      
    }catch(XDSJAXRException e)
    {
      // An XDSJAXRException keeps its own error number. Any other JAXRException maps to
      // XDSSUBMISSIONSET_PARSE_EXCEPTION.
      log.warn(e);
      String msg = "Erreur lors de la génération de l'enveloppe de soumission au format ebXml "+ e.getMessage();
      throw new XDSException(msg, e, e.getNumber());
    }
    catch(JAXRException e)
    {
      log.warn(e);
      String msg = "Erreur lors de la génération de l'enveloppe de soumission au format ebXml " + e.getMessage(); 
      throw new XDSException(msg, e, XDSException.XDSSUBMISSIONSET_PARSE_EXCEPTION);
    }
    return registryPackage;
    
  }//getRegistryPackage(BusinessLifeCycleManagerImpl lcm) throws XDSException


  /**
   * Adds all properties of authorPerson to the submissionSet.<br />
   * See interface XDSPerson
   */
  protected RegistryPackage setAuthorSlots(RegistryPackage registryPackage) throws JAXRException {
    // Adds three single-valued slots, each with one author property.
    registryPackage = XDSSubmissionRequest.addSlot(lcm, registryPackage, "authorPerson", author.getAuthorPerson());
    registryPackage = XDSSubmissionRequest.addSlot(lcm, registryPackage, "authorInstitution", author.getAuthorInstitution());
    registryPackage = XDSSubmissionRequest.addSlot(lcm, registryPackage, "authorDepartment", author.getAuthorDepartment());
    return registryPackage;
  }


  /**
   * Adds all properties of sourcePatientInfo to the submissionSet.<br />
   * See interface XDSPatient
   */
  protected RegistryPackage setPatientSlots(RegistryPackage registryPackage) throws JAXRException {
    log.debug("Utilisation de XDSSubmissionSet.setPatientSlots");
    
    // A RuntimeException is not caught by getRegistryPackage's XDSJAXRException and JAXRException
    // handlers, so it reaches the caller unwrapped.
    if (patient == null ) {
      throw new RuntimeException("Patient is null. You should call first XDSSubmissionSet.setPatient()");
    }
    
    registryPackage = XDSSubmissionRequest.addSlot(lcm, registryPackage, "sourcePatientId", patient.getSourceIdCX());

    List slotValueList = new ArrayList();

    // Joins all names with "~" after the "PID-5|" prefix, e.g. names "A^B" and "C^D" give
    // "PID-5|A^B~C^D". An empty name list gives "PID-5|".
    String namePID = "PID-5|";
    for(int i = 0; i < patient.getNameList().size(); i++) {
      if (i != 0) {
        namePID += "~";
      }
      namePID += patient.getNameList().get(i);
    }
    // Values go in this order: name, birth, sex, birth address. All of them form one multi-valued
    // sourcePatientInfo slot.
    slotValueList.add(namePID);

    slotValueList.add(patient.getBirthPID());

    slotValueList.add(patient.getSexPID());

    slotValueList.add(patient.getBirthAddressPID());
    // The helper's result is cast back to RegistryPackage so the chained package can be returned.
    registryPackage = (RegistryPackage) XDSSubmissionRequest.addSlots(lcm, registryPackage, "sourcePatientInfo", slotValueList);

    return registryPackage;
  }

} //XDSSubmissionSet
