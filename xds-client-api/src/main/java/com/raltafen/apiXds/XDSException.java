/*
 * Collects the XDS client API's numeric error codes and their French user messages in one
 * exception type that extends the core XDS exception. Every constructor forwards its arguments to
 * that parent and adds no logic of its own. Callers pick a code constant and, where one exists,
 * its _MSG text, then pass both through the (message, errorCode) or (message, cause, errorCode)
 * constructor. Codes are grouped by range: 5–30 for input and configuration, 100–120 for registry
 * queries, 400–430 for missing objects, 500–630 for building submissions, 700–790 for formats and
 * downloads, and 800 upward for metadata, authors, confidentiality updates and identifier length.
 */
package com.raltafen.apiXds;

public class XDSException extends com.raltafen.acrs.xds.core.exception.XDSException
{
    /**
     * Zero means no error, and it lies below every real code defined here, the smallest of which
     * is 5.
     */
    public static final int NO_EXCEPTION                            = 0 ;
    
    public static final int INVALID_DATA_EXCEPTION                  = 5 ;
    public static final String INVALID_DATA_EXCEPTION_MSG           = "Certains paramètres obligatoires sont vides"; // + Impossible d'ajouter le code dans la liste

    // Erreur lors de la connexion au Registre XDS
    public static final int REGISTRY_CONNECTION_EXCEPTION           = 10 ;
    public static final String REGISTRY_CONNECTION_EXCEPTION_MSG   = "Erreur lors de la connexion au registre XDS" ;
    
    /**
     * Separate from the connection error (10): this code is for a registry address that is empty,
     * not one that cannot be reached.
     */
    public static final int REGISTRY_NULL_URL_EXCEPTION             = 11 ;
    public static final String REGISTRY_NULL_URL_EXCEPTION_MSG     = "L'URL du registre ne peut être vide" ;

    // Erreur lors de la lecture du fichier de propriétés XDS
    public static final int XDSPROPERTIES_NOTFOUND_EXCEPTION        = 20 ;
    public static final String XDSPROPERTIES_NOTFOUND_EXCEPTION_MSG   = "Le fichier de propriétés XDS n'a pas été trouvé" ;

    /**
     * Used when the properties file exists but cannot be read, whereas 20 is for a file that is
     * absent.
     */
    public static final int XDSPROPERTIES_ACCESS_EXCEPTION          = 30 ;
    public static final String XDSPROPERTIES_ACCESS_EXCEPTION_MSG   = "Erreur lors de l'accès au fichier de propriétés XDS" ;

    /**
     * Used for an empty query text, whereas 110 is for a non-empty query whose format is wrong.
     */
    public static final int EMPTY_SQLQUERY_EXCEPTION                = 100 ;
    public static final String EMPTY_SQLQUERY_EXCEPTION_MSG         = "Requête d'interrogation vide" ;

    public static final int INVALID_SQLQUERY_EXCEPTION              = 110 ;
    public static final String INVALID_SQLQUERY_EXCEPTION_MSG       = "Format invalide de la requête d'interrogation au registre" ;

    /**
     * No message constant goes with this code, so a caller must supply its own text.
     */
    public static final int INVALID_RETURNTYPE_EXCEPTION            = 120 ;

    public static final int JAXR_SQLQUERY_EXCEPTION                 = 110 ;
    public static final String JAXR_SQLQUERY_EXCEPTION_MSG          = "Erreur JAXR au cours de la requête d'interrogation au registre" ;

    /**
     * These two messages have no code constant beside them, so they suit the message-only
     * constructor or a code the caller picks.
     */
    public static final String INVALID_PARENTIDSNUMBER_EXCEPTION_MSG= "Nombre de documents parents dans le registre invalides" ;
    public static final String INVALID_UUID_EXCEPTION_MSG           = "uuid inconnu dans le registre" ;

    // JAXR/ebxml Exceptions lies aux auteurs ---
    public static final int NULL_AUTHOR_EXCEPTION                   = 400 ;
    /**
     * The 400 block (400, 410, 420 and 430) reports a required author, document, folder or patient
     * object that was not given.
     */
    public static final String NULL_AUTHOR_EXCEPTION_MSG            = "Aucun auteur spécifié" ;

    // JAXR/ebxml Exceptions lies aux documents ---
    public static final int NULL_DOCUMENT_EXCEPTION                 = 410 ;
    public static final String NULL_DOCUMENT_EXCEPTION_MSG          = "Aucun document spécifié" ;

    // JAXR/ebxml Exceptions lies aux classeurs ---
    public static final int NULL_FOLDER_EXCEPTION                   = 420 ;
    public static final String NULL_FOLDER_EXCEPTION_MSG            = "Aucun classeur spécifié" ;

    // JAXR/ebxml Exceptions lies aux patients ---
    public static final int NULL_PATIENT_EXCEPTION                  = 430 ;
    public static final String NULL_PATIENT_EXCEPTION_MSG           = "Aucun patient spécifié" ;

    /**
     * Neither this code nor 801 has a message constant, so a caller must supply the text.
     */
    public static final int GENERAL_EXCEPTION                       = 800 ;

    public static final int IO_EXCEPTION                            = 801 ;

    /**
     * The 500–593 block covers building and sending a submission: how many envelopes it has,
     * turning each object into ebXML, and checks on the content.
     */
    public static final int ONLY_ONE_XDSSUBMISSIONSET_EXCEPTION     = 500 ;
    public static final String ONLY_ONE_XDSSUBMISSIONSET_EXCEPTION_MSG= "La soumission ne peut contenir qu'une seule enveloppe de soumission" ;
    public static final int NO_XDSSUBMISSIONSET_SPECIFY_EXCEPTION   = 510 ;
    public static final String NO_XDSSUBMISSIONSET_SPECIFY_EXCEPTION_MSG = "Aucune enveloppe de soumission n'a été spécifiée" ;
    public static final int XDSSUBMISSIONSET_PARSE_EXCEPTION        = 520 ;
    public static final String XDSSUBMISSIONSET_PARSE_EXCEPTION_MSG = "Erreur lors de la génération de l'enveloppe de soumission au format ebXml" ;
    public static final int XDSDOCUMENT_PARSE_EXCEPTION             = 530 ;
    public static final String XDSDOCUMENT_PARSE_EXCEPTION_MSG      = "Erreur lors de la génération du document XDS au format ebXml" ;
    public static final int REFERENCEDXDSDOCUMENT_XDS_EXCEPTION     = 540 ;
    public static final String REFERENCEDXDSDOCUMENT_PARSE_EXCEPTION_MSG = "Erreur lors de la génération du document XDS par référence au format ebXml" ;
    public static final int ASSOCIATION_HASMEMBER_PARSE_EXCEPTION   = 550 ;
    public static final String ASSOCIATION_HASMEMBER_PARSE_EXCEPTION_MSG = "Erreur lors de la génération d'une association 'est membre de' au format ebXml" ;
    public static final int SUBMISSION_EXCEPTION                    = 560 ;
    public static final int OTHER_JAXR_EXCEPTION                    = 570 ;
    public static final int GENERIC_EXCEPTION                       = 580 ;

    // Exceptions lies au XDSSubmission
    public static final int NO_XDSCONTENT_SPECIFY_EXCEPTION         = 590 ;
    public static final String NO_XDSCONTENT_SPECIFY_EXCEPTION_MSG  = "Aucun document, ni enveloppe de soumission, spécifié avant la soumission" ;
    /**
     * Codes 591–593 are raised for content that is too large, content that is not available, or a
     * request to sign content that is not PDF.
     */
    public static final int XDSCONTENT_SIZE_EXCEEDED_EXCEPTION      = 591 ;
    public static final String XDSCONTENT_SIZE_EXCEEDED_EXCEPTION_MSG = "Taille du document excessive." ;
    public static final int XDSCONTENT_NOT_AVAILABLE_EXCEPTION      = 592 ;
    public static final String XDSCONTENT_NOT_AVAILABLE_EXCEPTION_MSG = "Document non disponible." ;
    public static final int XDSCONTENT_SIGN_PDF_EXCEPTION           = 593 ;
    public static final String XDSCONTENT_SIGN_PDF_EXCEPTION_MSG    = "Impossible de signer un document non PDF." ;

    //Exceptions liees au XDSFolder
    public static final int XDSFOLDER_PARSE_EXCEPTION               = 600 ;
    public static final String XDSFOLDER_PARSE_EXCEPTION_MSG        = "Erreur lors de la génération du classeur au format ebXml" ;

    /**
     * Code 610 is for loading the file behind a document entry, whereas 530 is for turning that
     * entry into ebXML.
     */
    public static final int XDSDOCUMENT_FILE_EXCEPTION              = 610 ;
    public static final String XDSDOCUMENT_FILE_EXCEPTION_MSG       = "Erreur lors du chargement du fichier associé au XDSDocumentEntry" ;
    public static final int XDSDOCUMENT_XDS_EXCEPTION               = 620 ;

    /**
     * Used when at least one argument given to a call is null.
     */
    public static final int NULL_ARGUMENT_XDS_EXCEPTION             = 630 ;
    public static final String NULL_ARGUMENT_XDS_EXCEPTION_MSG      = "Au moins un argument a une valeur nulle." ;


    /**
     * Codes 910–930 refuse a change to a document's confidentiality code in four cases: the caller
     * is not the author, is not the patient, is an administrator, or the document is sensitive and
     * first needs a consultation with a health professional.
     */
    public static final String UPDATE_CONFIDENTIALITYCODE_NOT_AUTHOR_EXCEPTION_MSG  = "Vous n'êtes pas l'auteur du document dont vous souhaitez modifier la confidentialité" ;
    public static final int UPDATE_CONFIDENTIALITYCODE_NOT_AUTHOR_EXCEPTION         = 910 ;
    public static final String UPDATE_CONFIDENTIALITYCODE_NOT_PATIENT_EXCEPTION_MSG = "Vous n'êtes pas le patient concerné par le document dont vous souhaitez modifier la confidentialité" ;
    public static final int UPDATE_CONFIDENTIALITYCODE_NOT_PATIENT_EXCEPTION        = 915 ;
    public static final String UPDATE_CONFIDENTIALITYCODE_ADMIN_NOT_ALLOWED_MSG     = "Un administrateur ne peut pas modifier la confidentialité des documents." ;
    public static final int UPDATE_CONFIDENTIALITYCODE_ADMIN_NOT_ALLOWED            = 920 ;
    public static final String UPDATE_CONFIDENTIALITYCODE_DOC_SENSIBLE_EXCEPTION_MSG = "Vous ne pouvez pas modifier la confidentialité de ce document sensible. Une consultation d'annonce avec un Professionnel de Santé est nécessaire" ;
    public static final int UPDATE_CONFIDENTIALITYCODE_DOC_SENSIBLE_EXCEPTION        = 930 ;

    /**
     * Codes 700 and 710 report a date or sex value that does not have an accepted form.
     */
    public static final int INVALID_DATEFORMAT_EXCEPTION            = 700 ;
    public static final String INVALID_DATEFORMAT_EXCEPTION_MSG     = "Format de date invalide" ;

    public static final int INVALID_SEX_EXCEPTION                   = 710 ;
    public static final String INVALID_SEX_EXCEPTION_MSG            = "valeur de sexe incorrect" ;

    /**
     * Codes 750–770 follow the steps of fetching a document by URL: parsing the URL, connecting to
     * it, then creating the downloaded file.
     */
    public static final int MALFORMED_URL_EXCEPTION                 = 750 ;
    public static final String MALFORMED_URL_EXCEPTION_MSG          = "L'URL du document XDS est invalide" ;
    
    public static final int URL_CONNECTION_EXCEPTION                = 760 ;
    public static final String URL_CONNECTION_EXCEPTION_MSG         = "Erreur lors de la connexion à l'URL du document XDS" ;
    
    public static final int FILE_CREATION_EXCEPTION                 = 770 ;
    public static final String FILE_CREATION_EXCEPTION_MSG          = "Erreur lors du téléchargement du fichier XDS" ;
    
    /**
     * Code 780 reports a wrong modifier type, and 790 a failure while inserting the XSL file.
     */
    public static final int INVALID_MODIF_EXCEPTION                 = 780 ;
    public static final String INVALID_MODIF_EXCEPTION_MSG          = "Type de modificateur incorrect" ;

    public static final int XSLFILE_EXCEPTION                       = 790 ;
    public static final String XSLFILE_EXCEPTION_MSG                = "Erreur lors de l'insertion du fichier XSL" ;
    
    // code 800
    public static final String METADATA_INITIALIZATION_EXCEPTION_MSG ="Erreur chargement des métadata." ;
    public static final int METADATA_INITIALIZATION_EXCEPTION   = 800;
    
    public static final String XDSAUTHOR_WRONG_TYPE_EXCEPTION_MSG ="Type inconnu pour l'auteur." ;
    /**
     * Used when an author's type is not recognised.
     */
    public static final int XDSAUTHOR_WRONG_TYPE_EXCEPTION  = 900;
    
    /**
     * The 256-character limit appears only in this text; this class does no length check.
     */
    public static final String UNIQUEID_UID_TOO_LONG_EXCEPTION_MSG ="L'uniqueId ne doit pas excéder 256 caractères.";
    public static final int UNIQUEID_UID_TOO_LONG_EXCEPTION  = 1000;
    
    /** Constructeurs */
    /** raise Exception */
    public XDSException()
    {
        // Each constructor only hands its arguments to the parent core exception, so the message,
        // cause and code are stored there.
        super();
    }
    
    /** raise XDSException with message */
    public XDSException(String message)
    {
        super(message);
    }
    
    /** raise XDSException with message and errorCode */
    public XDSException(String message, int errorCode)
    {
        // The code is a plain int, and nothing here checks it against the constants above, so any
        // value is accepted.
        super(message, errorCode);
    }
    
    /** raise XDSException with Cause */
    public XDSException(Throwable t)
    {
        super(t);
    }
    
    /** raise XDSException with message and Cause  */
    public XDSException(String message, Throwable t)
    {
        super(message, t);
    }
    
    /** raise XDSException with message cause and errorCode */
    public XDSException(String message, Throwable t, int errorCode)
    {
        // This fullest form wraps a lower-level cause and still keeps one of the codes above for
        // callers that branch on the number.
        super(message, t, errorCode);
    }
}
