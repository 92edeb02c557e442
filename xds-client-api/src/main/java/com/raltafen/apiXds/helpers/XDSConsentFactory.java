/*
 * Assembles a consent submission from parts this class creates: a document entry with fixed class
 * and type codes, a new-patient record, and a submission set that ties both to the author and to a
 * shared folder. The set is then wrapped in a submission request. The public static methods
 * forward to one private singleton created on first use. Callers build the entry and the patient,
 * fill in the patient's mandatory fields, then create the set and the request. After a send that
 * returns 0, the request holds the patient identifier read from the SOAP response header.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.acrs.xds.core.exception.XDSException;
import com.raltafen.acrs.xds.core.exception.XDSRuntimeException;
import com.raltafen.apiXds.Util;
import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSFolder;
import com.raltafen.apiXds.XDSNewPatientSubmissionSet;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSSubmissionRequest;
import com.raltafen.apiXds.XDSSubmissionSet;

import java.util.Date;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XDSConsentFactory
{
    public static final String CONSENT_DOCUMENT_CLASS_CODE = "90";
    public static final String CONSENT_DOCUMENT_TYPE_CODE = "909";
    public static final String CONSENT_CONTENT_TYPE_CODE = "OD";
    public static final String UPDATE_PATIENT_CERTIFICATE_DOCUMENT_TYPE_CODE = "TODO";

    /**
     * Class and type codes are fixed from the constants, and getTypeCode returns the constant type
     * code whatever the base class holds.
     */
    public static class XDSConsentDocumentEntry extends XDSDocumentEntry
    {

        public String getTypeCode()
        {
            return CONSENT_DOCUMENT_TYPE_CODE;
        }

        public XDSConsentDocumentEntry(String title, String healthCareFacilityTypeCode, String practiceSettingCode, Date creationTime, String confidentialityCode, String languageCode, String formatCode, String uniqueId, XDSDocumentSource documentSource,
                String filename, String mimeType)
        {
            super(title, CONSENT_DOCUMENT_CLASS_CODE, CONSENT_DOCUMENT_TYPE_CODE, healthCareFacilityTypeCode, practiceSettingCode, creationTime, confidentialityCode, languageCode, formatCode, uniqueId, documentSource, filename, mimeType);
        }
    }

    public static class XDSUpdateCertificationDocumentEntry extends XDSDocumentEntry
    {

        /**
         * The caller chooses the class code; the type code is always
         * UPDATE_PATIENT_CERTIFICATE_DOCUMENT_TYPE_CODE.
         */
        public XDSUpdateCertificationDocumentEntry(String title, String classCode, String healthCareFacilityTypeCode, String practiceSettingCode, Date creationTime, String confidentialityCode, String languageCode, String formatCode, String uniqueId,
                XDSDocumentSource documentSource, String filename, String mimeType)
        {
            super(title, classCode, UPDATE_PATIENT_CERTIFICATE_DOCUMENT_TYPE_CODE, healthCareFacilityTypeCode, practiceSettingCode, creationTime, confidentialityCode, languageCode, formatCode, uniqueId, documentSource, filename, mimeType);
        }
    }

    /**
     * Holds the creation logic behind the static methods; its instance lives in the static field
     * at the end of the class.
     */
    private static class XDSConsentFactorySingleton
    {
        public static XDSConsentFactorySingleton getInstance()
        {
            if (instance == null)
                instance = new XDSConsentFactorySingleton();
            return instance;
        }

        public XDSDocumentEntry createConsentDocument(String title, String healthCareFacilityTypeCode, String practiceSettingCode, Date creationTime, String confidentialityCode, String languageCode, String formatCode, String uniqueId, XDSDocumentSource documentSource,
                String filename, String mimeType)
            throws XDSException
        {
            XDSConsentDocumentEntry xdsDoc = new XDSConsentDocumentEntry(title, healthCareFacilityTypeCode, practiceSettingCode, creationTime, confidentialityCode, languageCode, formatCode, uniqueId, documentSource, filename, mimeType);
            // Any error the new entry reports becomes an XDSException carrying only the first
            // error's message.
            if (xdsDoc.getAllErrors().size() > 0)
                throw new XDSException(xdsDoc.getFirstError().getMessage());
            else
                return xdsDoc;
        }

        public XDSPatient createConsentPatient(String idCV, String affinityDomain)
            throws XDSException
        {
            XDSPatient patient = null;
            // The id is checked before the patient is built, so an XDSException from the check
            // means no patient is created.
            IdCarteVitaleChecker.getInstance().check(idCV);
            patient = new XDSNewPatient(idCV, affinityDomain);
            return patient;
        }

        public XDSSubmissionSet createConsentSubmissionSet(String uniqueId, XDSAuthor author, XDSPatient patient, XDSDocumentEntry docEntry, XDSDocumentSource docSource)
            throws XDSException
        {
            // The parameters accept the base types, so patients and entries that are not of this
            // factory's subtypes are rejected here.
            if (!(patient instanceof XDSNewPatient))
                throw new XDSException("patient must be XDSNewPatient");
            if (!(docEntry instanceof XDSConsentDocumentEntry))
                throw new XDSException("Document Entry must be a consentDocument entry");
            // Mandatory fields are checked before the entry, folder or set is touched, so a
            // failure leaves the passed objects unchanged.
            checkMandatoryPatientInfo(patient);
            // The content type is always CONSENT_CONTENT_TYPE_CODE, and the submission time is the
            // current time formatted by Util.
            XDSSubmissionSet submissionSet = new XDSNewPatientSubmissionSet(uniqueId, CONSENT_CONTENT_TYPE_CODE, Util.getInstance().formatDateTime(new Date()), docSource);
            XDSFolder folder = createSharedFolder(uniqueId, docSource);
            // The same author and patient are set on the entry, the folder and the set so the
            // three agree. The entry is linked to the folder before both are added to the set.
            docEntry.setAuthor(author);
            docEntry.setPatient(patient);
            folder.setPatient(patient);
            docEntry.linkToFolder(folder);
            submissionSet.setAuthor(author);
            submissionSet.setPatient(patient);
            submissionSet.addXDSDocument(docEntry);
            submissionSet.addXDSFolder(folder);
            return submissionSet;
        }

        private void checkMandatoryPatientInfo(XDSPatient patient)
            throws XDSException
        {
            // Only null counts as missing, so empty strings pass. The checks stop at the first
            // missing field and report it with a French message.
            if (patient.getLastName() == null)
                throw new XDSException("Le nom du patient n'est pas renseigné.");
            if (patient.getFirstName() == null)
                throw new XDSException("Le prénom du patient n'est pas renseigné.");
            if (patient.getBirthDate() == null)
                throw new XDSException("La date de naissance du patient n'est pas renseignée.");
            if (patient.getSexe() == null)
                throw new XDSException("Le sexe du patient n'est pas renseigné.");
            // Only the HOME address is checked; an address of any other type does not satisfy this
            // rule.
            com.raltafen.apiXds.XDSPatient.Address address = (com.raltafen.apiXds.XDSPatient.Address)patient.getAddressesMap().get(com.raltafen.apiXds.XDSPatient.AddressType.HOME);
            if (address == null)
                throw new XDSException("L'adresse du patient n'est pas renseignée.");
            if (address.getAddress1() == null)
                throw new XDSException("L'adresse du patient n'est pas renseignée.");
            if (address.getZipCode() == null)
                throw new XDSException("Le code postal du patient n'est pas renseigné.");
            if (address.getCity() == null)
                throw new XDSException("La ville du patient n'est pas renseignée.");
            else
                return;
        }

        private XDSFolder createSharedFolder(String uniqueIdBase, XDSDocumentSource docSource)
        {
            // The folder id is the submission id with F appended, so 1.2.3 gives 1.2.3F.
            XDSFolder folder = XDSFolderFactory.getInstance().create(uniqueIdBase + "F", docSource);
            // The comment is the display name of folder code PP, and the same code is attached to
            // the folder.
            folder.setComments(XDSMetadataCore.getInstance().getFolderCodesInitializer().getCode("PP").getName());
            folder.addFolderCode("PP");
            return folder;
        }

        public XDSConsentSubmissionRequest createSubmissionRequest(String url, XDSSubmissionSet submissionSet)
            throws XDSException
        {
            // Built with the URL-only constructor, and returned with the submission set already
            // attached.
            XDSConsentSubmissionRequest submissionRequest = new XDSConsentSubmissionRequest(url);
            submissionRequest.setSubmissionSet(submissionSet);
            return submissionRequest;
        }

        private static XDSConsentFactorySingleton instance;

    }

    public static class XDSConsentSubmissionRequest extends XDSSubmissionRequest
    {

        /**
         * The constructors pass their arguments unchanged to XDSSubmissionRequest.
         */
        public XDSConsentSubmissionRequest(String URLRegistre, String proxyHost, String proxyPort, String httpsProxyHost, String httpsProxyPort, String trustStore, String trustStorePwd)
        {
            super(URLRegistre, proxyHost, proxyPort, httpsProxyHost, httpsProxyPort, trustStore, trustStorePwd);
        }

        public XDSConsentSubmissionRequest(String URLRegistre, String proxyHost, String proxyPort, String httpsProxyHost, String httpsProxyPort)
        {
            super(URLRegistre, proxyHost, proxyPort, httpsProxyHost, httpsProxyPort);
        }

        public XDSConsentSubmissionRequest(String URLRegistre)
        {
            super(URLRegistre);
        }

        public XDSConsentSubmissionRequest()
        {
        }

        public int send()
        {
            int toReturn = super.send();
            // A result of 0 is the only case in which the patient id is read; any other result
            // leaves patientId as it was.
            if (toReturn == 0)
                try
                {
                    patientId = extractPatientIdFrom(getResponse().getOriginalSOAPResponse());
                }
                catch (XDSException xex)
                {
                    // The XDSException is rethrown as XDSRuntimeException with the same message,
                    // cause and number, since send declares no exceptions.
                    throw new XDSRuntimeException(xex.getMessage(), xex, xex.getNumber());
                }
            return toReturn;
        }

        /**
         * Null until a send has returned 0.
         */
        public String getPatientId()
        {
            return patientId;
        }

        // Returns the text of the first SOAP header element in the DMP namespace.
        private String extractPatientIdFrom(SOAPMessage message)
            throws XDSException
        {
            try
            {
                SOAPHeader header = message.getSOAPHeader();
                NodeList nodeList = header.getChildNodes();
                // Children are scanned in document order and the first match is returned. Text
                // nodes such as whitespace have no namespace URI, so they never match.
                int i = 0;
                do
                {
                    if (i >= nodeList.getLength())
                        break;
                    Node node = nodeList.item(i);
                    // The namespace is compared ignoring case.
                    if ("http://dmp.groupement.com".equalsIgnoreCase(node.getNamespaceURI()))
                        return node.getTextContent();
                    i++;
                } while (true);
            }
            catch (SOAPException ex)
            {
                throw new XDSException(ex);
            }
            // Reached only when no child of the header is in that namespace.
            throw new XDSException("Pas de champs patientId dans la réponse");
        }

        /**
         * Written only by send.
         */
        private String patientId;
    }

    public static class IdCarteVitaleChecker
    {

        private IdCarteVitaleChecker()
        {
        }

        public static IdCarteVitaleChecker getInstance()
        {
            if (instance == null)
                instance = new IdCarteVitaleChecker();
            return instance;
        }

        public void check(String idCV)
            throws XDSException
        {
        }

        private static IdCarteVitaleChecker instance;

    }

    /**
     * createConsentSubmissionSet requires a patient of this type, which is what
     * createConsentPatient returns.
     */
    public static class XDSNewPatient extends XDSPatient
    {

        public XDSNewPatient(String idCV, String affinityDomain)
        {
            super(idCV, affinityDomain);
        }
    }


    /**
     * All behaviour is in the static methods, so an instance adds nothing.
     */
    public XDSConsentFactory()
    {
    }

    /**
     * Each static method passes the same arguments to the singleton and returns its result.
     */
    public static XDSDocumentEntry createConsentDocument(String title, String healthCareFacilityTypeCode, String practiceSettingCode, Date creationTime, String confidentialityCode, String languageCode, String formatCode, String uniqueId,
            XDSDocumentSource documentSource, String filename, String mimeType)
        throws XDSException
    {
        return XDSConsentFactorySingleton.getInstance().createConsentDocument(title, healthCareFacilityTypeCode, practiceSettingCode, creationTime, confidentialityCode, languageCode, formatCode, uniqueId, documentSource, filename, mimeType);
    }

    public static XDSPatient createConsentPatient(String idCV, String affinityDomain)
        throws XDSException
    {
        return XDSConsentFactorySingleton.getInstance().createConsentPatient(idCV, affinityDomain);
    }

    public static XDSSubmissionSet createConsentSubmissionSet(String uniqueId, XDSAuthor author, XDSPatient patient, XDSDocumentEntry docEntry, XDSDocumentSource docSource)
        throws XDSException
    {
        return XDSConsentFactorySingleton.getInstance().createConsentSubmissionSet(uniqueId, author, patient, docEntry, docSource);
    }

    public static XDSConsentSubmissionRequest createSubmissionRequest(String url, XDSSubmissionSet submissionSet)
        throws XDSException
    {
        return XDSConsentFactorySingleton.getInstance().createSubmissionRequest(url, submissionSet);
    }
}
