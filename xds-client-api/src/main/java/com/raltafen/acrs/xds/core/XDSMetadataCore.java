/*
 * Holds the XDS schema identifiers, slot names and statuses as public static strings, filled by
 * reflection from xds-metadata.properties, and the code lists built from xds-codes.properties.
 * Under one lock, getInstance first runs loadUUIDs to fill the static fields once, then builds the
 * single instance, whose constructor builds one CodesInitializer per list name. The list getters
 * look a list up by name, and the coding-scheme getters read that list's scheme. A missing file or
 * key raises an XDSException numbered METADATA_INITIALIZATION_EXCEPTION.
 */
package com.raltafen.acrs.xds.core;

import com.raltafen.acrs.xds.core.codes.CodesInitializer;
import com.raltafen.apiXds.XDSException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Métadonnées XDS : identifiants (UUID) des schémas XDS.a, noms des slots et statuts,
 * chargés par loadUUIDs() depuis xds-metadata.properties, et nomenclatures des codes
 * chargées depuis xds-codes.properties.
 */
public class XDSMetadataCore
{
    /**
     * These are final, so loadUUIDs skips them and the metadata file needs no key for them.
     */
    public static final String METADATA_FILENAME = "xds-metadata.properties";
    public static final String CODES_FILENAME = "xds-codes.properties";

    private static Log log = LogFactory.getLog(XDSMetadataCore.class);

    /**
     * Stays null if loadUUIDs or the constructor throws, so the next getInstance call tries again.
     */
    protected static XDSMetadataCore m_instance;

    /**
     * Set only after every field is filled. A failure halfway leaves it false, so the next call
     * rereads the file, while the fields already set keep their values.
     */
    private static boolean loaded = false;

    /** Spécificités françaises (DMP) : identifiants au format &OID&ISO^id */
    public static boolean XDSFRENCH_SPECIFICITIES_ENABLE = true;

    /**
     * Like every public static non-final field here, these are null until loadUUIDs runs and then
     * hold the trimmed value of the key with the same name. XDSFRENCH_SPECIFICITIES_ENABLE is
     * filled the same way, so its default of true is replaced by the file's value.
     */
    public static String SLOT_CODINGSCHEME;
    public static String SLOT_SUBMISSIONSETSTATUS;
    public static String SLOT_VALUE;
    public static String EXTRINSICOBJECT_STATUS_APPROVED;
    public static String EBXML_OBJECTTYPE_UUID;
    public static String CONFIDENTIALITY_CODE_SENSIBLE;
    public static String CONFIDENTIALITY_CODE_HIDDEN;

    public static String ASSOCIATION_HASMEMBER_UUID;
    public static String ASSOCIATION_REPLACEMENT_UUID;
    public static String ASSOCIATION_ADDENDUM_UUID;
    public static String ASSOCIATION_TRANSFORMATION_UUID;

    public static String XDSDOCUMENTENTRY_UUID;
    public static String XDSDOCUMENTENTRY_PATIENTID_UUID;
    public static String XDSDOCUMENTENTRY_UNIQUEID_UUID;
    public static String XDSDOCUMENTENTRY_TYPECODE_UUID;
    public static String XDSDOCUMENTENTRY_CLASSCODE_UUID;
    public static String XDSDOCUMENTENTRY_EVENTCODELIST_UUID;
    public static String XDSDOCUMENTENTRY_CONFIDENTIALITYCODE_UUID;
    public static String XDSDOCUMENTENTRY_PRACTICESETTINGCODE_UUID;
    public static String XDSDOCUMENTENTRY_HEALTHCAREFACILITYTYPECODE_UUID;
    public static String XDSDOCUMENTENTRY_FORMATCODE_UUID;
    public static String XDSDOCUMENTENTRY_STATUSCODED2R2_UUID;

    public static String XDSSUBMISSIONSET_UUID;
    public static String XDSSUBMISSIONSET_PATIENTID_UUID;
    public static String XDSSUBMISSIONSET_UNIQUEID_UUID;
    public static String XDSSUBMISSIONSET_SOURCEID_UUID;
    public static String XDSSUBMISSIONSET_CONTENTTYPECODE_UUID;

    public static String XDSFOLDER_UUID;
    public static String XDSFOLDER_PATIENTID_UUID;
    public static String XDSFOLDER_UNIQUEID_UUID;
    public static String XDSFOLDER_CODE_UUID;

    /** Nomenclatures par nom de liste */
    private Map codesInitializers = new HashMap();

    /**
     * Reads the code file once and passes the same Properties to each of the eleven lists. Each
     * CodesInitializer keeps only the keys that start with its name and a dot, so "folderCode.EV"
     * becomes code EV and "folderCode.codingScheme" becomes the list's scheme. A list with no keys
     * still gets an empty initializer with a null scheme.
     */
    protected XDSMetadataCore()
    {
        Properties codes = load(CODES_FILENAME);
        String[] lists = {"classCode", "typeCode", "healthCareFacilityTypeCode", "practiceSettingCode",
            "confidentialityCode", "formatCode", "contentTypeCode", "folderCode", "aldCode", "networkCode",
            "statusCodeD2R2"};
        for (int i = 0; i < lists.length; i++)
        {
            codesInitializers.put(lists[i], new CodesInitializer(lists[i], codes));
        }
    }

    /**
     * Runs loadUUIDs before the constructor, so the static identifiers are set before any code
     * list exists. Synchronization keeps concurrent first calls from building two instances.
     */
    public static synchronized XDSMetadataCore getInstance()
    {
        if (m_instance == null)
        {
            loadUUIDs();
            m_instance = new XDSMetadataCore();
        }
        return m_instance;
    }

    /**
     * Initialisation du moteur technique XDS.
     */
    public static void init()
    {
        // Only forces loading; the returned instance is dropped.
        getInstance();
    }

    /**
     * Renseigne les champs statiques de la classe depuis le fichier des métadonnées
     * (une clé par champ, du même nom).
     * @throws XDSException (800) si le fichier est absent ou incomplet
     */
    public static synchronized void loadUUIDs() throws XDSException
    {
        // After a successful load the file is never read again, even when this method is called
        // directly.
        if (loaded)
            return;
        Properties metadata = load(METADATA_FILENAME);
        // getFields returns only public fields, so the private log and loaded fields and the
        // protected m_instance are never touched.
        Field[] fields = XDSMetadataCore.class.getFields();
        try
        {
            for (int i = 0; i < fields.length; i++)
            {
                int modifiers = fields[i].getModifiers();
                // Skips constants such as METADATA_FILENAME. Every other public static field needs
                // a key, or the whole load fails.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers))
                    continue;
                String value = metadata.getProperty(fields[i].getName());
                if (value == null)
                    throw new XDSException("Erreur chargement des métadata : " + fields[i].getName() + " absent de "
                            + METADATA_FILENAME, XDSException.METADATA_INITIALIZATION_EXCEPTION);
                // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1"
                // sets the flag to false. Strings are trimmed, so trailing spaces in the file are
                // dropped.
                if (fields[i].getType() == boolean.class)
                    fields[i].setBoolean(null, Boolean.valueOf(value.trim()).booleanValue());
                else
                    fields[i].set(null, value.trim());
            }
        }
        catch (IllegalAccessException ex)
        {
            // A reflective access error gets the same number as a missing key.
            throw new XDSException(XDSException.METADATA_INITIALIZATION_EXCEPTION_MSG, ex,
                    XDSException.METADATA_INITIALIZATION_EXCEPTION);
        }
        loaded = true;
        log.debug("Métadonnées XDS chargées depuis " + METADATA_FILENAME);
    }

    /**
     * @param resource un fichier de propriétés du classpath, en UTF-8
     * @throws XDSException (800) s'il est absent ou illisible
     */
    static Properties load(String resource) throws XDSException
    {
        // Resolved from the classpath root through the class loader, not relative to this package.
        InputStream is = XDSMetadataCore.class.getClassLoader().getResourceAsStream(resource);
        if (is == null)
            throw new XDSException(XDSException.METADATA_INITIALIZATION_EXCEPTION_MSG + " " + resource + " introuvable",
                    XDSException.METADATA_INITIALIZATION_EXCEPTION);
        Properties properties = new Properties();
        // The stream is closed whether or not parsing succeeds. The UTF-8 reader keeps accented
        // labels intact, where Properties.load on a raw stream would read ISO-8859-1.
        try (InputStream in = is)
        {
            properties.load(new InputStreamReader(in, "UTF-8"));
        }
        catch (IOException ex)
        {
            throw new XDSException(XDSException.METADATA_INITIALIZATION_EXCEPTION_MSG, ex,
                    XDSException.METADATA_INITIALIZATION_EXCEPTION);
        }
        return properties;
    }

    private CodesInitializer getCodesInitializer(String listName)
    {
        // Returns null for a name that is not in the constructor's array; the public getters pass
        // only names from that array.
        return (CodesInitializer) codesInitializers.get(listName);
    }

    public CodesInitializer getClassCodesInitializer()
    {
        return getCodesInitializer("classCode");
    }

    public CodesInitializer getTypeCodesInitializer()
    {
        return getCodesInitializer("typeCode");
    }

    public CodesInitializer getHealthCareFacilityTypeCodesInitializer()
    {
        return getCodesInitializer("healthCareFacilityTypeCode");
    }

    public CodesInitializer getPracticeSettingCodesInitializer()
    {
        return getCodesInitializer("practiceSettingCode");
    }

    public CodesInitializer getConfidentialityCodesInitializer()
    {
        return getCodesInitializer("confidentialityCode");
    }

    public CodesInitializer getFormatCodesInitializer()
    {
        return getCodesInitializer("formatCode");
    }

    public CodesInitializer getContentTypeCodesInitializer()
    {
        return getCodesInitializer("contentTypeCode");
    }

    public CodesInitializer getFolderCodesInitializer()
    {
        return getCodesInitializer("folderCode");
    }

    public CodesInitializer getALDCodesInitializer()
    {
        return getCodesInitializer("aldCode");
    }

    public CodesInitializer getNetworkCodesInitializer()
    {
        return getCodesInitializer("networkCode");
    }

    public CodesInitializer getStatusCodesD2R2Initializer()
    {
        return getCodesInitializer("statusCodeD2R2");
    }

    /**
     * Reads the list's codingScheme entry; this is null when the code file has no such key for
     * that list.
     */
    public String getClassCodingScheme()
    {
        return getClassCodesInitializer().getCodingScheme();
    }

    public String getTypeCodingScheme()
    {
        return getTypeCodesInitializer().getCodingScheme();
    }

    public String getHealthCareFacilityTypeCodingScheme()
    {
        return getHealthCareFacilityTypeCodesInitializer().getCodingScheme();
    }

    public String getPracticeSettingCodingScheme()
    {
        return getPracticeSettingCodesInitializer().getCodingScheme();
    }

    public String getConfidentialityCodingScheme()
    {
        return getConfidentialityCodesInitializer().getCodingScheme();
    }

    public String getFormatCodingScheme()
    {
        return getFormatCodesInitializer().getCodingScheme();
    }

    public String getContentTypeCodingScheme()
    {
        return getContentTypeCodesInitializer().getCodingScheme();
    }

    public String getFolderCodingScheme()
    {
        return getFolderCodesInitializer().getCodingScheme();
    }

    public String getALDCodingScheme()
    {
        return getALDCodesInitializer().getCodingScheme();
    }

    public String getStatusCodeD2R2CodingScheme()
    {
        return getStatusCodesD2R2Initializer().getCodingScheme();
    }

    /**
     * @param extension l'extension d'un fichier (pdf, txt, xml...)
     * @return le type MIME correspondant
     * @throws XDSException si l'extension est inconnue
     */
    public String getMimeTypeFrom(String extension) throws XDSException
    {
        // Delegates to the MimeTypesLoader singleton; this instance holds no MIME data itself.
        return MimeTypesLoader.getInstance().getMimeTypeFrom(extension);
    }
}
