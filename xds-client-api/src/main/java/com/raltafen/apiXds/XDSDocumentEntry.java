/*
 * Builds the metadata entry for one document to be sent to a registry, and can also download the
 * stored content of an entry that came from the registry. The entry holds coded metadata (class,
 * type, facility type, practice setting, confidentiality, format, status), the patient, the
 * author, a parent document and folder links. Its content is either a local file name or an input
 * stream. Coded fields are resolved through the XDSMetadataCore singleton, which turns a caller's
 * key into a value and display name and supplies the coding scheme. Most operations record an
 * error through the private addError overload and return its number, or XDSException.NO_EXCEPTION
 * on success, so callers must check return codes or getErrorDetail. Only entries built from a
 * non-null ExtrinsicObject can fetch content through retrieveDocument.
 */
package com.raltafen.apiXds;

import com.raltafen.acrs.dictao.signature.SignPDFInfo;
import com.raltafen.acrs.xds.core.MimeTypesLoader;
import com.raltafen.acrs.xds.core.XDSErrorable;
import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.acrs.xds.tools.logging.TimeStamp;
import com.raltafen.apiXds.ebxmlrr.EbxmlClientCallFacade;
import com.raltafen.apiXds.ebxmlrr.ExtrinsicObjectFactory;
import com.raltafen.apiXds.helpers.DefaultXDSErrorable;
import com.raltafen.apiXds.helpers.XDSErrorFactory;
import com.raltafen.xml.registry.ebxml.exception.XDSJAXRException;
import com.sun.xml.registry.ebxml.infomodel.ExtrinsicObjectImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ExtrinsicObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends DefaultXDSErrorable so that failed setters, constructions and retrievals collect their
 * errors on the instance instead of throwing. The suppressed unchecked warnings come from the raw
 * List fields below.
 */
@SuppressWarnings({"unchecked", "unused"})
public class XDSDocumentEntry extends DefaultXDSErrorable implements XDSErrorable {

    // Ajout d'un logger
    private Log log = LogFactory.getLog(this.getClass());
    public static final String RALTAFEN_OID = "1.2.250.1." + "Acme";
    private static final String DEFAULT_CONFIDENTIALITY_CODE = "0";
    private static final String DEFAULT_LANGUAGE = "fr-fr";
    private static final String DEFAULT_FORMAT_CODE = "Affichable";
    private static final String PDF_MIME_TYPE = "application/pdf";
    // Ajout d'un timestamp
    private TimeStamp timestamp = new TimeStamp(this.getClass().getName());
    // Size in bytes of the copy buffer used by retrieveDocument(OutputStream). It is static and
    // not final, so changing it affects every instance.
    static int BUF_SIZE = 2048;

    String title = "";
    String classCode = "";
    String classCodeDisplayName = "";
    String classCodingScheme = "";
    String typeCode = "";
    String typeCodeDisplayName = "";
    String typeCodingScheme = "";
    // eventCodeList, eventCodeDisplayNameList and eventCodingSchemeList are parallel lists.
    // addEventCode appends to all three at once, so index i in each describes the same event code.
    List eventCodeList = new ArrayList();
    List eventCodeDisplayNameList = new ArrayList();
    List eventCodingSchemeList = new ArrayList();
    String healthCareFacilityTypeCode = "";
    String healthCareFacilityTypeCodeDisplayName = "";
    String healthCareFacilityTypeCodingScheme = "";
    // Timestamps are kept as already formatted strings. The Date-taking constructors convert
    // through Util.formatDateTime, and the service start and stop setters accept only strings that
    // Util.IsXDSDatetime approves.
    String creationTime = "";
    String serviceStartTime = "";
    String serviceStopTime = "";
    String formatCode = "";
    String formatCodeDisplayName = "";
    String formatCodingScheme = "";
    private String languageCode = "";
    String confidentialityCode = "";
    String confidentialityCodeDisplayName = "";
    String confidentialityCodingScheme = "";
    // Starts empty, so the core constructor always fills the status value, name and scheme from
    // the ACTIVE entry of the status code initializer.
    String statusCodeD2R2 = "";
    String statusCodeD2R2DisplayName = "";
    String statusCodeD2R2CodingScheme = "";
    String practiceSettingCode = "";
    String practiceSettingCodeDisplayName = "";
    String practiceSettingCodingScheme = "";
    // Caller-supplied local identifier. uniqueId_UID is the full identifier that the core
    // constructor derives from it and from the document source.
    String uniqueId = "";
    String sourceOID = "";
    protected String uniqueId_UID = "";
    // Content is either this file name or the content stream. setFileName nulls the stream and
    // setContent nulls this name, so after either call at most one of the two is set.
    private String m_fileName = "";
    String m_mimeType = "";
    XDSAuthor author;
    XDSAuthor legalAuthenticator;
    XDSPatient patient;
    protected String parentDocumentId = "";
    protected String parentDocumentId_UID = "";
    protected String parentDocumentRelationship = "";
    // Set by either setParentDocument overload, always together with parentDocumentRelationship.
    // The String overload stores a placeholder entry that carries only the parent's UUID.
    protected XDSDocumentEntry parentDocument;
    // Filled by linkToFolder and linkToFolderUUID. Neither checks for a folder that is already
    // present, so duplicates can be appended.
    List folderList = new ArrayList(); // Liste de XDSFolder et non de chaîne

    protected XDSDocumentSource documentSource;
    protected String url = "";
    protected String uuid = "";
    // Only the protected constructor assigns this field. While it is null, both retrieveDocument
    // methods record a content-not-available error instead of fetching anything.
    private ExtrinsicObject extrinsic; // Element RIM

    public Classification classifConfidentiality;
    public Classification classifStatusD2R2;
    // Set only when signPDF runs with activation on and a PDF MIME type.
    private SignPDFInfo signPDFInfo;
    private String documentStorage;

    // Wraps a registry object that already exists and leaves every metadata field at its empty
    // initial value. setParentDocument(String, String) also calls this with null to build a
    // placeholder parent.
    protected XDSDocumentEntry(ExtrinsicObject eo) {
        this.setExtrinsic(eo);
    }

    // Takes keys rather than resolved codes. Each key is looked up in its XDSMetadataCore
    // initializer twice, once for the value and once for the display name, and the matching coding
    // scheme is added. The creation Date is formatted, and everything is passed to the file-name
    // constructor.
    public XDSDocumentEntry(String p_title, String p_classCode,
    		String p_typeCode, String p_healthCareFacilityTypeCode,
    		String p_practiceSettingCode, Date p_creationTime, 
    		String p_confidentialityCode, String p_languageCode, String p_formatCode, 
    		String p_uniqueId, XDSDocumentSource p_documentSource, 
    		String p_filename, String p_mimeType) {

		// The lookups sit inside the this(...) call because Java requires that call to be the
		// first statement, so no local variable can hold a looked-up code. The language code is
		// passed through unchanged.
		this(p_title, 
			XDSMetadataCore.getInstance().getClassCodesInitializer().getCode(p_classCode).getValue(),
			XDSMetadataCore.getInstance().getClassCodesInitializer().getCode(p_classCode).getName(),
			XDSMetadataCore.getInstance().getClassCodingScheme(),
			XDSMetadataCore.getInstance().getTypeCodesInitializer().getCode(p_typeCode).getValue(),
			XDSMetadataCore.getInstance().getTypeCodesInitializer().getCode(p_typeCode).getName(),
			XDSMetadataCore.getInstance().getTypeCodingScheme(),
			XDSMetadataCore.getInstance().getHealthCareFacilityTypeCodesInitializer().getCode(p_healthCareFacilityTypeCode).getValue(),
			XDSMetadataCore.getInstance().getHealthCareFacilityTypeCodesInitializer().getCode(p_healthCareFacilityTypeCode).getName(),
			XDSMetadataCore.getInstance().getHealthCareFacilityTypeCodingScheme(),
			XDSMetadataCore.getInstance().getPracticeSettingCodesInitializer().getCode(p_practiceSettingCode).getValue(),
			XDSMetadataCore.getInstance().getPracticeSettingCodesInitializer().getCode(p_practiceSettingCode).getName(),
			XDSMetadataCore.getInstance().getPracticeSettingCodingScheme(),
			Util.getInstance().formatDateTime(p_creationTime),
			XDSMetadataCore.getInstance().getConfidentialityCodesInitializer().getCode(p_confidentialityCode).getValue(),
			XDSMetadataCore.getInstance().getConfidentialityCodesInitializer().getCode(p_confidentialityCode).getName(),
			XDSMetadataCore.getInstance().getConfidentialityCodingScheme(),
			p_languageCode,
			XDSMetadataCore.getInstance().getFormatCodesInitializer().getCode(p_formatCode).getValue(),
			XDSMetadataCore.getInstance().getFormatCodesInitializer().getCode(p_formatCode).getName(),
			XDSMetadataCore.getInstance().getFormatCodingScheme(),
					p_uniqueId, p_documentSource, p_filename, p_mimeType);
	}


    /**
     * CONSTRUCTEUR BASIQUE.
     *
     * @param title of the document
     * @param classCode code of class
     * @param classCodingScheme  coding scheme of class
     * @param classCodeDisplayName display name of class
     * @param typeCode type code
     * @param typeCodeDisplayName type code name
     * @param typeCodingScheme type coding scheme
     */
    public XDSDocumentEntry
            (String title, String classCode, String classCodeDisplayName, String classCodingScheme,
                    String typeCode, String typeCodeDisplayName, String typeCodingScheme,
                    String healthCareFacilityTypeCode, String healthCareFacilityTypeCodeDisplayName, String healthCareFacilityTypeCodingScheme,
                    String practiceSettingCode, String practiceSettingCodeDisplayName, String practiceSettingCodingScheme,
                    String creationTime, String confidentialityCode, String confidentialityCodeDisplayName, String confidentialityCodingScheme,
                    String languageCode, String formatCode, String formatCodeDisplayName, String formatCodingScheme,
                    String p_uniqueId, XDSDocumentSource p_documentSource, String p_filename, String p_mimeType) {
        // Delegates all metadata to the private core constructor and only then records the file
        // name. setFileName also clears the content stream, which leaves this entry file-backed.
        this(title, classCode, classCodeDisplayName, classCodingScheme,
                typeCode, typeCodeDisplayName, typeCodingScheme,
                healthCareFacilityTypeCode, healthCareFacilityTypeCodeDisplayName, healthCareFacilityTypeCodingScheme,
                practiceSettingCode, practiceSettingCodeDisplayName, practiceSettingCodingScheme,
                creationTime, confidentialityCode, confidentialityCodeDisplayName, confidentialityCodingScheme,
                languageCode, formatCode, formatCodeDisplayName, formatCodingScheme,
                p_uniqueId, p_documentSource, p_mimeType);

        // Runs after the core constructor's validation, and isValid never looks at the file name,
        // so a null or empty name causes no recorded error here.
        this.setFileName(p_filename);
    }



    // Same metadata as the file-name constructor, but the content is supplied as a stream.
    // setContent stores the stream and sets the file name to null.
    public XDSDocumentEntry
            (String title, String classCode, String classCodeDisplayName, String classCodingScheme,
                    String typeCode, String typeCodeDisplayName, String typeCodingScheme,
                    String healthCareFacilityTypeCode, String healthCareFacilityTypeCodeDisplayName, String healthCareFacilityTypeCodingScheme,
                    String practiceSettingCode, String practiceSettingCodeDisplayName, String practiceSettingCodingScheme,
                    String creationTime, String confidentialityCode, String confidentialityCodeDisplayName, String confidentialityCodingScheme,
                    String languageCode, String formatCode, String formatCodeDisplayName, String formatCodingScheme,
                    String p_uniqueId, XDSDocumentSource p_documentSource, InputStream p_content, String p_mimeType) {
        this(title, classCode, classCodeDisplayName, classCodingScheme,
                typeCode, typeCodeDisplayName, typeCodingScheme,
                healthCareFacilityTypeCode, healthCareFacilityTypeCodeDisplayName, healthCareFacilityTypeCodingScheme,
                practiceSettingCode, practiceSettingCodeDisplayName, practiceSettingCodingScheme,
                creationTime, confidentialityCode, confidentialityCodeDisplayName, confidentialityCodingScheme,
                languageCode, formatCode, formatCodeDisplayName, formatCodingScheme,
                p_uniqueId, p_documentSource, p_mimeType);

        this.setContent(p_content);
    }

    // Core constructor shared by the public metadata constructors. It replaces nulls with empty
    // strings, fills the status code, copies every field, derives uniqueId_UID and validates.
    // Failures inside its try block are recorded rather than thrown, so callers must inspect the
    // entry's errors after construction.
    private XDSDocumentEntry
            (String title, String classCode, String classCodeDisplayName, String classCodingScheme,
                    String typeCode, String typeCodeDisplayName, String typeCodingScheme,
                    String healthCareFacilityTypeCode, String healthCareFacilityTypeCodeDisplayName, String healthCareFacilityTypeCodingScheme,
                    String practiceSettingCode, String practiceSettingCodeDisplayName, String practiceSettingCodingScheme,
                    String creationTime, String confidentialityCode, String confidentialityCodeDisplayName, String confidentialityCodingScheme,
                    String languageCode, String formatCode, String formatCodeDisplayName, String formatCodingScheme,
                    String p_uniqueId, XDSDocumentSource p_documentSource, String p_mimeType) {
        // Every coded parameter, the language, the unique id and the MIME type are turned from
        // null into empty. isValid then reports them as missing through its length checks. The
        // title and creationTime are not normalized.
        if (typeCode == null) {
            typeCode = "";
        }
        if (typeCodeDisplayName == null) {
            typeCodeDisplayName = "";
        }
        if (typeCodingScheme == null) {
            typeCodingScheme = "";
        }
        if (classCode == null) {
            classCode = "";
        }
        if (classCodeDisplayName == null) {
            classCodeDisplayName = "";
        }
        if (classCodingScheme == null) {
            classCodingScheme = "";
        }

        if (healthCareFacilityTypeCode == null) {
            healthCareFacilityTypeCode = "";
        }
        if (healthCareFacilityTypeCodeDisplayName == null) {
            healthCareFacilityTypeCodeDisplayName = "";
        }
        if (healthCareFacilityTypeCodingScheme == null) {
            healthCareFacilityTypeCodingScheme = "";
        }
        if (confidentialityCode == null) {
            confidentialityCode = "";
        }
        if (confidentialityCodeDisplayName == null) {
            confidentialityCodeDisplayName = "";
        }
        if (confidentialityCodingScheme == null) {
            confidentialityCodingScheme = "";
        }

        if (formatCode == null) {
            formatCode = "";
        }
        if (formatCodeDisplayName == null) {
            formatCodeDisplayName = "";
        }
        if (formatCodingScheme == null) {
            formatCodingScheme = "";
        }
        if (practiceSettingCode == null) {
            practiceSettingCode = "";
        }
        if (practiceSettingCodeDisplayName == null) {
            practiceSettingCodeDisplayName = "";
        }
        if (practiceSettingCodingScheme == null) {
            practiceSettingCodingScheme = "";
        }
        if (languageCode == null) {
            languageCode = "";
        }
        if (p_uniqueId == null) {
            p_uniqueId = "";
        }
        if (p_mimeType == null) {
            p_mimeType = "";
        }

        // The field was just initialized to an empty string, so this branch runs on every
        // construction and sets the status value, name and scheme from the ACTIVE entry.
        if (statusCodeD2R2 == null || statusCodeD2R2.equals("")) {
            statusCodeD2R2 = XDSMetadataCore.getInstance().getStatusCodesD2R2Initializer().getCode("ACTIVE").getValue();
            statusCodeD2R2DisplayName = XDSMetadataCore.getInstance().getStatusCodesD2R2Initializer().getCode("ACTIVE").getName();
            statusCodeD2R2CodingScheme = XDSMetadataCore.getInstance().getStatusCodeD2R2CodingScheme();
        }

        // PARAMETERES OBLIGATOIRES
        try {
            this.title = title;
            // A null document source makes this dereference throw NullPointerException. The
            // generic catch below records it as GENERIC_EXCEPTION, and every field after the title
            // keeps its initial value.
            this.sourceOID = p_documentSource.OID;
            this.classCode = classCode;
            this.classCodeDisplayName = classCodeDisplayName;
            this.classCodingScheme = classCodingScheme;
            this.typeCode = typeCode;
            this.typeCodeDisplayName = typeCodeDisplayName;
            this.typeCodingScheme = typeCodingScheme;
            this.healthCareFacilityTypeCode = healthCareFacilityTypeCode;
            this.healthCareFacilityTypeCodeDisplayName = healthCareFacilityTypeCodeDisplayName;
            this.healthCareFacilityTypeCodingScheme = healthCareFacilityTypeCodingScheme;
            this.practiceSettingCode = practiceSettingCode;
            this.practiceSettingCodeDisplayName = practiceSettingCodeDisplayName;
            this.practiceSettingCodingScheme = practiceSettingCodingScheme;
            this.creationTime = creationTime;
            this.confidentialityCode = confidentialityCode;
            this.confidentialityCodeDisplayName = confidentialityCodeDisplayName;
            this.confidentialityCodingScheme = confidentialityCodingScheme;
            this.setLanguageCode(languageCode);
            this.formatCode = formatCode;
            this.formatCodeDisplayName = formatCodeDisplayName;
            this.formatCodingScheme = formatCodingScheme;
            this.uniqueId = p_uniqueId;
            this.documentSource = p_documentSource;
            this.m_mimeType = p_mimeType;

            // With the French specificities flag on, the identifier is the HD form of the source
            // OID, a caret, then the local id. Otherwise it is the assigning authority OID and the
            // local id joined by a dot: an authority of 1.2.3 and a uniqueId of 45 give 1.2.3.45.
            if (XDSMetadataCore.XDSFRENCH_SPECIFICITIES_ENABLE) {
                this.uniqueId_UID = XDSDocumentSource.get_HD_OID(p_documentSource.OID) + "^" + this.uniqueId;
            } else {
                this.uniqueId_UID = p_documentSource.getAssigningAutorityOID() + "." + this.uniqueId;
            }
            // An identifier longer than the external identifier limit is recorded as an error, but
            // construction continues and the entry keeps the over-long value.
            if (this.uniqueId_UID.length() > ExtrinsicObjectFactory.EXTERNAL_IDENTIFIER_VALUE_MAX_SIZE) {
                this.addError(new XDSException(XDSException.UNIQUEID_UID_TOO_LONG_EXCEPTION_MSG, XDSException.UNIQUEID_UID_TOO_LONG_EXCEPTION));
                this.log.error(ExtrinsicObjectFactory.EXTERNAL_IDENTIFIER_VALUE_MAX_SIZE + " : " + this.uniqueId_UID);
            }
            // When isValid throws, the catch below records the error, so the constructor still
            // completes but the debug lines that follow are skipped.
            this.isValid(); // lève une XDSException si un paramètre obligatoire est vide
            log.debug("Création d'un XDSDocumentEntry");
            log.debug("   Titre : " + this.title);
            log.debug("   UniqueId : " + this.uniqueId_UID);
        } catch (XDSException xex) {
            this.addError(xex);
        } catch (Exception e) {
            // Any other failure is wrapped in a generic XDSException that keeps the original
            // exception as its cause.
            this.addError(new XDSException(e.getMessage(), e, XDSException.GENERIC_EXCEPTION));
        }
    }

    /* Constructeur simplifié. */
    public XDSDocumentEntry(String p_title, String p_classCode, String p_typeCode, String p_healthCareFacilityTypeCode,
                            String p_practiceSettingCode, Date p_date, String p_uniqueId, XDSDocumentSource p_documentSource, String p_filename) {
        // Fills in the defaults: confidentiality key 0, language fr-fr, format key Affichable and
        // MIME type application/pdf. The two keys still go through the metadata initializers,
        // exactly like caller-supplied keys.
        this(p_title, p_classCode, p_typeCode, p_healthCareFacilityTypeCode, p_practiceSettingCode, p_date, DEFAULT_CONFIDENTIALITY_CODE, DEFAULT_LANGUAGE, DEFAULT_FORMAT_CODE, p_uniqueId, p_documentSource, p_filename, PDF_MIME_TYPE);
    }


    // Rejects only null. An empty string is accepted here even though isValid treats an empty MIME
    // type as missing, and isValid is not re-run by this or any other setter.
    public int setMimeType(String p_mimeType) {
        if (p_mimeType != null) {
            m_mimeType = p_mimeType;
            log.debug("Redéfinition du type MIME : " + m_mimeType);
            return XDSException.NO_EXCEPTION;
        } else {
            XDSException xex = new XDSException(XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        }
    }

    /** Redéfinit le code de confidentialité par défaut. */
    public int setConfidentialityCode(String p_confidentialityCode) {
        // Stores the argument itself as the code, whereas setClassCode and the other code setters
        // store the initializer's value for the key. Only the display name and the scheme come
        // from the lookup here.
        if (p_confidentialityCode != null) {
            this.confidentialityCode = p_confidentialityCode;
            this.confidentialityCodeDisplayName = XDSMetadataCore.getInstance().getConfidentialityCodesInitializer().getCode(p_confidentialityCode).getName();
            this.confidentialityCodingScheme = XDSMetadataCore.getInstance().getConfidentialityCodingScheme();
            log.debug("Redéfinition du code de confidentialité : " + this.confidentialityCode + "(" + this.confidentialityCodeDisplayName + ")");
            return XDSException.NO_EXCEPTION;
        } else {
            XDSException xex = new XDSException(XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        }
    }

    // All three arguments must be non-null, and the entry is appended only when all three are
    // non-empty. Because & does not short-circuit, every length is evaluated. The three lists grow
    // together, which keeps their indexes aligned.
    public int addEventCode(String eventCode, String eventCodeDisplayName, String eventCodingScheme) {
        if (eventCode.length() != 0 & eventCodeDisplayName.length() != 0 & eventCodingScheme.length() != 0) {
            eventCodeList.add(eventCode);
            eventCodeDisplayNameList.add(eventCodeDisplayName);
            eventCodingSchemeList.add(eventCodingScheme);
            this.log.debug("Ajout de mots clés au XDSDocumentEntry : "
                    + eventCodeDisplayName);
            return XDSException.NO_EXCEPTION;
        } else {
            XDSException xex = new XDSException(
                    XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        }
    }

    // Null is recorded as an INVALID_DATA error and leaves the current author unchanged. A
    // non-null author replaces any earlier one.
    public int setAuthor(XDSAuthor author) {
        if (author != null) {
            this.author = author;
            this.log.debug("Affectation de l'auteur du XDSDocumentEntry : "
                    + author.getAuthorPerson());
            return XDSException.NO_EXCEPTION;
        } else {
            XDSException xex = new XDSException(
                    XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        }
    }

    public XDSAuthor getAuthor() {
        return author;
    }

    // Same contract as setAuthor: null is recorded as an error, and a non-null value replaces the
    // earlier one.
    public int setLegalAuthenticator(XDSAuthor legalAuthenticator) {
        if (legalAuthenticator != null) {
            this.legalAuthenticator = legalAuthenticator;
            return XDSException.NO_EXCEPTION;
        } else {
            XDSException xex = new XDSException(
                    XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        }
    }

    public XDSAuthor getLegalAuthenticator() {
        return this.legalAuthenticator;
    }

    // Rejects null. A later call replaces the stored patient, and the debug line reads the
    // patient's IPP and both names on every successful call.
    public int setPatient(XDSPatient patient) {
        if (patient != null) {
            this.patient = patient;
            this.log.debug("Affectation du patient au XDSDocumentEntry: " + "IPP :"
                    + this.patient.getIPP() + " Nom-Prénom :"
                    + this.patient.getLastName()
                    + " - " + this.patient.getFirstName());
            return XDSException.NO_EXCEPTION;
        } else {
            XDSException xex = new XDSException(
                    XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        }
    }

    public XDSPatient getPatient() {
        return patient;
    }

    // The value is checked with Util.IsXDSDatetime before it is assigned. A rejected value leaves
    // the previous start time in place, and the INVALID_DATEFORMAT error is recorded and its
    // number returned.
    public int setServiceStartTime(String serviceStartTime) {
        try {
            if (!Util.getInstance().IsXDSDatetime(serviceStartTime))
                throw new XDSException("Format de date invalide: " + serviceStartTime, XDSException.INVALID_DATEFORMAT_EXCEPTION);

            this.serviceStartTime = serviceStartTime;
            return XDSException.NO_EXCEPTION;
        } catch (XDSException xex) {
            this.addError(xex);
            return xex.getNumber();
        }
    }

    // Same rules as setServiceStartTime. Neither setter compares the start time against the stop
    // time.
    public int setServiceStopTime(String serviceStopTime) {
        try {
            if (!Util.getInstance().IsXDSDatetime(serviceStopTime))
                throw new XDSException("Format de date invalide: " + serviceStopTime, XDSException.INVALID_DATEFORMAT_EXCEPTION);

            this.serviceStopTime = serviceStopTime;
            return XDSException.NO_EXCEPTION;
        } catch (XDSException xex) {
            this.addError(xex);
            return xex.getNumber();
        }
    }

    // Accepts as the relationship only the addendum, replacement or transformation association
    // UUIDs from XDSMetadataCore. Any other value, null included, is recorded as an INVALID_MODIF
    // error and changes nothing.
    public int setParentDocument(String parentDocumentUUID,
                                 String parentDocumentRelationship) {
        List modifList = new ArrayList();
        modifList.add(XDSMetadataCore.ASSOCIATION_ADDENDUM_UUID);
        modifList.add(XDSMetadataCore.ASSOCIATION_REPLACEMENT_UUID);
        modifList.add(XDSMetadataCore.ASSOCIATION_TRANSFORMATION_UUID);

        if (!modifList.contains(parentDocumentRelationship)) {
            XDSException xex = new XDSException(XDSException.INVALID_MODIF_EXCEPTION_MSG,
                    XDSException.INVALID_MODIF_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        } else {
            // The placeholder has empty metadata and no registry object, so calling
            // retrieveDocument on it records a content-not-available error.
            XDSDocumentEntry parentDocument = new XDSDocumentEntry(null);
            parentDocument.uuid = parentDocumentUUID;
            this.parentDocument = parentDocument;
            this.parentDocumentRelationship = parentDocumentRelationship;
            this.log.debug("Définition d'un parent au XDSDocumentEntry : "
                    + parentDocumentUUID);
            return XDSException.NO_EXCEPTION;
        }
    }

    // Applies the same relationship check as the UUID overload but stores the caller's entry
    // directly as the parent. A null parent is stored as given.
    public int setParentDocument(XDSDocumentEntry parentDocument,
                                 String parentDocumentRelationship) {
        List modifList = new ArrayList();
        modifList.add(XDSMetadataCore.ASSOCIATION_ADDENDUM_UUID);
        modifList.add(XDSMetadataCore.ASSOCIATION_REPLACEMENT_UUID);
        modifList.add(XDSMetadataCore.ASSOCIATION_TRANSFORMATION_UUID);

        if (!modifList.contains(parentDocumentRelationship)) {
            XDSException xex = new XDSException(XDSException.INVALID_MODIF_EXCEPTION_MSG,
                    XDSException.INVALID_MODIF_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        } else {
            this.parentDocument = parentDocument;
            this.parentDocumentRelationship = parentDocumentRelationship;
            this.log.debug("Définition d'un parent au XDSDocumentEntry : "
                    + this.parentDocumentId);
            return XDSException.NO_EXCEPTION;
        }
    }

    // Rejects only null, and the same folder may be appended more than once.
    public int linkToFolder(XDSFolder Folder) {
        if (Folder != null) {
            folderList.add(Folder);
            return XDSException.NO_EXCEPTION;
        } else {
            XDSException xex = new XDSException(
                    XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        }
    }

    // Wraps the UUID in a new XDSFolder so that folderList keeps holding folder objects rather
    // than strings. Only the empty string is rejected by this check.
    public int linkToFolderUUID(String folderUUID) {
        if (!"".equals(folderUUID)) {
            XDSFolder Folder = new XDSFolder();
            Folder.uuid = folderUUID;
            folderList.add(Folder);
            return XDSException.NO_EXCEPTION;
        } else {
            XDSException xex = new XDSException(
                    XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION);
            this.addError(xex);
            return xex.getNumber();
        }
    }

    // Within this class, uuid is assigned only by setParentDocument(String, String), and only on
    // the placeholder it creates.
    public String getUUID() {
        return this.uuid;
    }

    public String getURL() {
        return this.url;
    }

    public String getTitle() {
        return title;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public String getServiceStartTime() {
        return serviceStartTime;
    }

    public String getServiceStopTime() {
        return serviceStopTime;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeCodeDisplayName() {
        return typeCodeDisplayName;
    }

    public String getTypeCodingScheme() {
        return typeCodingScheme;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getClassCodeDisplayName() {
        return classCodeDisplayName;
    }

    public String getClassCodingScheme() {
        return classCodingScheme;
    }

    public String getHealthCareFacilityTypeCode() {
        return healthCareFacilityTypeCode;
    }

    public String getHealthCareFacilityTypeCodeDisplayName() {
        return healthCareFacilityTypeCodeDisplayName;
    }

    // Short alias that delegates to getHealthCareFacilityTypeCodeDisplayName.
    // getHCFacilityTypeCodingSheme, getConfCodeDisplayName and getPractSettingCodeDisplayName
    // follow the same pattern.
    public String getHCFacilityTypeCodeDispName() {
        return getHealthCareFacilityTypeCodeDisplayName();
    }

    public String getHealthCareFacilityTypeCodingSheme() {
        return healthCareFacilityTypeCodingScheme;
    }

    public String getHCFacilityTypeCodingSheme() {
        return getHealthCareFacilityTypeCodingSheme();
    }

    // Returns the live list rather than a copy. Changes made by the caller affect this entry and
    // can break its index alignment with the other two event lists.
    public List getEventCodeList() {
        return eventCodeList;
    }

    public List getEventCodeDisplayNameList() {
        return eventCodeDisplayNameList;
    }

    public List getEventCodingSchemeList() {
        return eventCodingSchemeList;
    }

    public String getConfidentialityCode() {
        return confidentialityCode;
    }

    public String getConfidentialityCodeDisplayName() {
        return confidentialityCodeDisplayName;
    }

    public String getConfCodeDisplayName() {
        return getConfidentialityCodeDisplayName();
    }

    public String getConfidentialityCodingScheme() {
        return confidentialityCodingScheme;
    }

    public String getStatusCodeD2R2() {
        return statusCodeD2R2;
    }

    public String getStatusCodeD2R2DisplayName() {
        return statusCodeD2R2DisplayName;
    }

    public String getStatusCodeD2R2CodingScheme() {
        return statusCodeD2R2CodingScheme;
    }

    public String getPracticeSettingCode() {
        return practiceSettingCode;
    }

    public String getPracticeSettingCodeDisplayName() {
        return practiceSettingCodeDisplayName;
    }

    public String getPractSettingCodeDisplayName() {
        return getPracticeSettingCodeDisplayName();
    }

    public String getPracticeSettingCodingScheme() {
        return practiceSettingCodingScheme;
    }

    public String getFormatCode() {
        return formatCode;
    }

    public String getFormatCodeDisplayName() {
        return formatCodeDisplayName;
    }

    public String getFormatCodingScheme() {
        return formatCodingScheme;
    }

    public int retrieveDocument(String fileName, XDSAuthor author) {
        return retrieveDocument(fileName);
    }

    // Saves the content to infilename plus an extension looked up from the MIME type: a base of
    // report and a map entry of pdf give report.pdf. That name replaces the entry's file name and
    // clears any content stream. Failures to open or close the file are thrown as XDSException
    // rather than recorded.
    public int retrieveDocument(String infilename) {
        if (extrinsic == null) {
            XDSException xex = new XDSException(XDSException.XDSCONTENT_NOT_AVAILABLE_EXCEPTION_MSG, XDSException.XDSCONTENT_NOT_AVAILABLE_EXCEPTION);
            addError(xex);
            return xex.getNumber();
        } else {
            try {
                String extension = (String) MimeTypesLoader.getInstance().getExtensionMapIndexedByMimeType().get(this.getMimeType());
                this.setFileName(infilename + "." + extension);
                // The file stream is opened and closed here because retrieveDocument(OutputStream)
                // writes and flushes its stream but leaves closing it to the caller.
                OutputStream os = new FileOutputStream(this.getFileName());

                int toReturn = this.retrieveDocument(os);
                os.close();
                // On any failure code, the partly written file is deleted after the stream has
                // been closed.
                if(toReturn != XDSException.NO_EXCEPTION){
                	File toDelete = new File(this.getFileName());
                	toDelete.delete();
                }
                return toReturn;
            } catch (FileNotFoundException ex) {
                // A file that cannot be created is reported with the XSLFILE_EXCEPTION number, and
                // other I/O errors use IO_EXCEPTION.
                throw new XDSException(ex.getMessage(), ex, XDSException.XSLFILE_EXCEPTION);
            } catch (IOException ex) {
                throw new XDSException(ex.getMessage(), ex, XDSException.IO_EXCEPTION);
            }
        }
    }

    // Fetches the repository item for the stored registry object through EbxmlClientCallFacade and
    // copies it into os in BUF_SIZE chunks. The caller keeps ownership of os, which is flushed but
    // never closed here.
    public int retrieveDocument(OutputStream os) {
        if (extrinsic == null) {
            XDSException xex = new XDSException(XDSException.XDSCONTENT_NOT_AVAILABLE_EXCEPTION_MSG, XDSException.XDSCONTENT_NOT_AVAILABLE_EXCEPTION);
            addError(xex);
            return xex.getNumber();
        }

        log.debug("Récupération en local du fichier associé au XDSDocumentEntry.");

        try {
            try {
                // The cast requires the registry object to be the ebXML ExtrinsicObjectImpl. A
                // ClassCastException falls into the generic catch and is reported with the
                // XSLFILE_EXCEPTION number.
                ExtrinsicObjectImpl extImpl = (ExtrinsicObjectImpl) this
                        .getExtrinsic();

                // RECUPERATION DU FICHIER
                DataHandler handler = (new EbxmlClientCallFacade())
                        .getRepositoryItem(extImpl);

                // A missing data handler is recorded as a document-file error and returned at
                // once, with nothing written to os.
                if (handler == null) {
                    XDSException xex = new XDSException(
                            XDSException.XDSDOCUMENT_FILE_EXCEPTION_MSG,
                            XDSException.XDSDOCUMENT_FILE_EXCEPTION);
                    this.addError(xex);
                    return xex.getNumber();
                }
                InputStream is = handler.getDataSource().getInputStream();

                // Reads until -1 marks the end of the stream. The finally block closes the input
                // stream even when a write fails.
                try {
                    byte[] buf = new byte[BUF_SIZE];
                    int bytesRead = is.read(buf);
                    while (bytesRead != -1) {
                        os.write(buf, 0, bytesRead);
                        bytesRead = is.read(buf, 0, buf.length);
                    }

                    os.flush();
                } finally {
                    is.close();
                }

                log.debug("Fichier récupéré en local dans : " + this.getFileName());
                log.debug("Fin Rapatriement du fichier lié au XDSDocumentEntry : "
                        + this.uniqueId_UID);
                // Once the copy is done, the registry object's reference to the downloaded
                // repository item is cleared.
                extImpl.setRepositoryItem(null);

                return XDSException.NO_EXCEPTION;
            } catch (XDSJAXRException ex) {
                // Each failure is rethrown with its own number: registry errors keep theirs, I/O
                // errors use IO_EXCEPTION, JAXR errors use JAXR_SQLQUERY_EXCEPTION, and anything
                // else uses XSLFILE_EXCEPTION without its cause. The outer catch then records the
                // error and returns the number.
                throw new XDSException(ex.getMessage(), ex, ex.getNumber());
            } catch (IOException ioex) {
                throw new XDSException(ioex.getMessage(), ioex, XDSException.IO_EXCEPTION);
            } catch (JAXRException jex) {
                throw new XDSException(jex.getMessage(), jex, XDSException.JAXR_SQLQUERY_EXCEPTION);
            } catch (Exception ex) {
                throw new XDSException(ex.getMessage(), XDSException.XSLFILE_EXCEPTION);
            }
        } catch (XDSException xex) {
            this.addError(xex);
            return xex.getNumber();
        }
    }

    public ExtrinsicObject getExtrinsic() {
        return extrinsic;
    }

    public String getMimeType() {
        return m_mimeType;
    }

    private void setExtrinsic(ExtrinsicObject extrinsic) {
        this.extrinsic = extrinsic;
    }

    // Requires every coded field, the creation time, language, unique id, MIME type and document
    // source to be present. The title and file name are not checked. It returns true or throws,
    // and never returns false. The non-short-circuit | evaluates every test, so a null field
    // raises NullPointerException, which becomes the same INVALID_DATA error with the exception as
    // cause.
    public boolean isValid() throws XDSException {
        try {
            if (classCode.length() == 0 | classCodeDisplayName.length() == 0
                    | classCodingScheme.length() == 0

                    | typeCode.length() == 0
                    | typeCodeDisplayName.length() == 0
                    | typeCodingScheme.length() == 0

                    | getHealthCareFacilityTypeCode().length() == 0
                    | healthCareFacilityTypeCodeDisplayName.length() == 0
                    | practiceSettingCodingScheme.length() == 0
                    | confidentialityCodingScheme.length() == 0
                    | formatCodingScheme.length() == 0

                    | healthCareFacilityTypeCodingScheme.length() == 0
                    | getPracticeSettingCode().length() == 0
                    | practiceSettingCodeDisplayName.length() == 0
                    | getConfidentialityCode().length() == 0
                    | confidentialityCodeDisplayName.length() == 0
                    | creationTime.length() == 0
                    | getLanguageCode().length() == 0
                    | getFormatCode().length() == 0
                    | formatCodeDisplayName.length() == 0
                    | uniqueId.length() == 0 | documentSource == null
                    | m_mimeType.length() == 0)
                throw new XDSException(
                        XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION);
            return true;
        } catch (NullPointerException npex) {
            throw new XDSException(
                    XDSException.INVALID_DATA_EXCEPTION_MSG, npex, XDSException.INVALID_DATA_EXCEPTION);
        }
    }

    // Returns the message of the first recorded error, or an empty string when no error has been
    // recorded.
    public String getErrorDetail() {
        return this.getFirstError() != null ? this.getFirstError().getMessage()
                : "";
    }

    // Every recorded error passes through here. The exception is logged with its stack trace,
    // converted by XDSErrorFactory, and handed to the addError overload that takes the factory's
    // result.
    private void addError(XDSException xex) {
        this.log.error(xex.getMessage(), xex);
        this.addError(XDSErrorFactory.getInstance().createFrom(xex));
    }

    /**
     * The content to add to the registry
     */
    private InputStream content;

    /**
     * Get the content
     *
     * @return the inputStream set with setContent
     */
    public InputStream getContent() {
        return content;
    }

    // Switches the entry to stream content. The file name is set to null, not to the empty string
    // it starts with.
    public void setContent(InputStream inputStream) {
        this.m_fileName = null;
        this.content = inputStream;
    }

    public String getFileName() {
        return m_fileName;
    }

    // Switches the entry to file content. retrieveDocument(String) also calls this, so a retrieval
    // replaces any earlier file name or stream.
    public void setFileName(String m_fileName) {
        this.content = null;
        this.m_fileName = m_fileName;
    }

    // With activate false, nothing is checked or stored. Otherwise the MIME type must be exactly
    // application/pdf, or an XDSException is thrown instead of recorded. On success a SignPDFInfo
    // for location replaces any earlier one.
    public int signPDF(boolean activate, String location) {
        if (!activate) {
            return XDSException.NO_EXCEPTION;
        }
        if (!PDF_MIME_TYPE.equals(this.getMimeType())) {
            throw new XDSException(XDSException.XDSCONTENT_SIGN_PDF_EXCEPTION_MSG, XDSException.XDSCONTENT_SIGN_PDF_EXCEPTION);
        }
        this.setSignPDFInfo(new SignPDFInfo(location));
        return XDSException.NO_EXCEPTION;
    }



    public String getUniqueId() {
        return uniqueId;
    }

    // Derived by the core constructor from the source OID and the unique id. It stays empty for
    // entries built from an ExtrinsicObject.
    public String getUniqueIdUID() {
        return this.uniqueId_UID;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    // Stores the value as given, with no lookup and no null check, unlike the coded setters.
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }


    // Looks up the key twice in the class code initializer, for the value and the display name,
    // and resets the coding scheme, so all three class fields change together. isValid is not
    // re-run afterwards.
    public void setClassCode(String classCode){
        this.classCode = XDSMetadataCore.getInstance().getClassCodesInitializer().getCode(classCode).getValue();
        this.classCodeDisplayName = XDSMetadataCore.getInstance().getClassCodesInitializer().getCode(classCode).getName();
        this.classCodingScheme = XDSMetadataCore.getInstance().getClassCodingScheme();
    }

    // Same lookup pattern as setClassCode, applied to the type code, its display name and its
    // scheme.
    public void setTypeCode(String typeCode){
        this.typeCode=XDSMetadataCore.getInstance().getTypeCodesInitializer().getCode(typeCode).getValue();
        this.typeCodeDisplayName = XDSMetadataCore.getInstance().getTypeCodesInitializer().getCode(typeCode).getName();
        this.typeCodingScheme = XDSMetadataCore.getInstance().getTypeCodingScheme();
    }

    public SignPDFInfo getSignPDFInfo() {
        return signPDFInfo;
    }

    protected void setSignPDFInfo(SignPDFInfo signPDFInfo) {
        this.signPDFInfo = signPDFInfo;
    }

    // Same lookup pattern as setClassCode, applied to the facility type. setFormatCode and
    // setPracticeSettingCode below follow it for their own fields.
    public void setHealthCareFacilityTypeCode(String healthCareFacilityTypeCode) {
        this.healthCareFacilityTypeCode = XDSMetadataCore.getInstance().getHealthCareFacilityTypeCodesInitializer().getCode(healthCareFacilityTypeCode).getValue();
        this.healthCareFacilityTypeCodeDisplayName = XDSMetadataCore.getInstance().getHealthCareFacilityTypeCodesInitializer().getCode(healthCareFacilityTypeCode).getName();
        this.healthCareFacilityTypeCodingScheme = XDSMetadataCore.getInstance().getHealthCareFacilityTypeCodingScheme();
    }

    public void setFormatCode(String formatCode) {
        this.formatCode = XDSMetadataCore.getInstance().getFormatCodesInitializer().getCode(formatCode).getValue();
        this.formatCodeDisplayName = XDSMetadataCore.getInstance().getFormatCodesInitializer().getCode(formatCode).getName();
        this.formatCodingScheme = XDSMetadataCore.getInstance().getFormatCodingScheme();
    }

    public void setPracticeSettingCode(String practiceSettingCode) {
        this.practiceSettingCode = XDSMetadataCore.getInstance().getPracticeSettingCodesInitializer().getCode(practiceSettingCode).getValue();
        this.practiceSettingCodeDisplayName = XDSMetadataCore.getInstance().getPracticeSettingCodesInitializer().getCode(practiceSettingCode).getName();
        this.practiceSettingCodingScheme = XDSMetadataCore.getInstance().getPracticeSettingCodingScheme();
    }



    public String getDocumentStorage() {
        return documentStorage;
    }

    public void setDocumentStorage(String documentStorage) {
        this.documentStorage = documentStorage;
    }

    public String getParentDocumentId() {
        return parentDocumentId;
    }

    public String getParentDocumentRelationship() {
        return parentDocumentRelationship;
    }

    public XDSDocumentEntry getParentDocument() {
        return parentDocument;
    }

}
