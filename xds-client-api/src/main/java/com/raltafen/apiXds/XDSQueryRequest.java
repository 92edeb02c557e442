package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.apiXds.ebxmlrr.EbxmlClientCallFacade;
import com.raltafen.apiXds.util.HTTPKeystoreInitializer;
import com.raltafen.apiXds.util.HTTPProxyInitializer;
import com.raltafen.xml.registry.ebxml.exception.XDSJAXRException;
import com.sun.xml.registry.ebxml.DeclarativeQueryManagerImpl;
import com.sun.xml.registry.ebxml.infomodel.ClassificationImpl;
import com.sun.xml.registry.ebxml.infomodel.ExternalIdentifierImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.JAXRResponse;
import javax.xml.registry.Query;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.LocalizedString;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.RegistryPackage;
import javax.xml.registry.infomodel.Slot;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasis.ebxml.registry.bindings.query.types.ReturnTypeType;

/**
 * <b>Classe de représentation d'une requêtes sur un registre XDS.</b>
 * <p>
 * Cette classe dérive de la classe <code>XDSRequestAbs</code> et permet
 * d'exécuter les actions ci-dessous : <br>
 * - send : soumission d'une requête d'interrogation paramétrée, <br>
 * - getXDSFolderList : demander la liste des classeurs d'un patient, <br>
 * - getXDSFolderListByCriteria : demander la liste des classeurs d'un patient
 * selon des critères, <br>
 * - getXDSDocumentEntryList : demander la liste des documents metadata d'un
 * patient, <br>
 * - getXDSDocumentEntryList : demander la liste des documents metadata d'un
 * patient selon plusieurs critères, <br>
 * - getXDSDocumentEntryList : demander la liste des documents metadata d'un
 * classeur ou d'une entrée XDS (= document à soumettre au registre), <br>
 * - getXDSSubmissionSetList : demander la liste des enveloppes de soumission
 * d'un patient, <br>
 * - GetErrorNumber et GetErrordetail : accéder aux erreurs associées à une
 * requête dont le statut d'exécution est différent de Success.
 * </p>
 *
 */
public class XDSQueryRequest extends XDSRequestAbs {

    /**
     * Logger de la classe.
     */
    private Log log = LogFactory.getLog(getClass());
    /**
     * Replaced as a whole by each successful getXDSDocumentEntryList(String). On failure it keeps
     * the previous result.
     */
    private List m_XDSDocumentEntryList = new ArrayList();

    /**
     * Constructeur de l'objet.
     *
     * @param author de la requête
     */
    public XDSQueryRequest(XDSAuthor author) {
        // Only the author is set. The registry URL must then be given through setRegistryURL
        // before querying.
        super(author);
    }

    /**
     * Constructeur de l'objet.
     * <p>
     * Ce constructeur utilise les données en paramètre.
     *
     * @param URLRegistre
     * @param author
     */
    public XDSQueryRequest(String URLRegistre,
                           XDSAuthor author) {
        /* appel du constructeur parent */
        this(author);

        /* set registry URL */
        setRegistryURL(URLRegistre);
    }

    /**
     * Constructeur de l'objet.
     * <p>
     * Ce constructeur utilise les données en paramètre.
     *
     * @param proxyHost  Nom du proxy http
     * @param proxyPort  Port associé au proxy http
     * @param httpsProxyHost  Nom du proxy https
     * @param httpsProxyPort  Port associé au proxy https
     * @param URLRegistre
     * @param author
     */
    public XDSQueryRequest(String URLRegistre,
                           String proxyHost,
                           String proxyPort,
                           String httpsProxyHost,
                           String httpsProxyPort,
                           XDSAuthor author) {
        /* appel du constructeur parent */
        this(URLRegistre,
             author);

        // A proxy setup failure does not stop construction. The error is logged and recorded, and
        // can be read through GetErrorNumber and GetErrordetail.
        try {
            HTTPProxyInitializer.getInstance().init(proxyHost,
                                                    proxyPort,
                                                    httpsProxyHost,
                                                    httpsProxyPort);
        }
        catch (XDSException e) {
            log.error(e.getMessage(),
                      e);
            addError(e);
        }
    }

    /**
     * Constructeur de l'objet.
     * <p>
     * Ce constructeur utilise les données en paramètre.
     *
     * @param proxyHost  Nom du proxy http
     * @param proxyPort  Port associé au proxy http
     * @param httpsProxyHost  Nom du proxy https
     * @param httpsProxyPort   Port associé au proxy https
     * @param trustStore
     * @param trustStorePassword
     * @param URLRegistre
     * @param author
     */
    public XDSQueryRequest(String URLRegistre,
                           String proxyHost,
                           String proxyPort,
                           String httpsProxyHost,
                           String httpsProxyPort,
                           String trustStore,
                           String trustStorePassword,
                           XDSAuthor author) {
        /* appel du constructeur parent */
        this(URLRegistre,
             proxyHost,
             proxyPort,
             httpsProxyHost,
             httpsProxyPort,
             author);

        // Runs after the registry URL and proxy are set. A keystore failure is recorded the same
        // way, and the object is still built.
        try {
            HTTPKeystoreInitializer.getInstance().init(trustStore,
                                                       trustStorePassword);
        }
        catch (XDSException e) {
            log.error(e.getMessage(),
                      e);
            addError(e);
        }
    }

    /**
     * Soumission d'une requête d'interrogation sur le registre XDS.
     *
     * @param SQLQuery: (incluant eventuellement des paramètres) à exécuter
     * @param returnType
     * @return Code retour de l'exécution de la requête : 0 en cas de succès,
     *         numéro de la première erreur sinon
     */
    public int send(String SQLQuery,
                    int returnType) {
        // SQLQuery must not be null, since trim() is called on it outside any null check. A blank
        // or whitespace-only query records EMPTY_SQLQUERY_EXCEPTION, and send then returns its
        // number.
        try {
            /* SQLQuery vide : erreur */
            if (SQLQuery.trim().length() == 0) {
                throw new XDSException(XDSException.EMPTY_SQLQUERY_EXCEPTION_MSG,
                                       XDSException.EMPTY_SQLQUERY_EXCEPTION);
            }

            // InvalidRequestException extends JAXRException, so its catch must stay first to keep
            // the INVALID_SQLQUERY_EXCEPTION number.
            try {
                log.debug("Préparation de la requête");

                /* création de la requête : type SQL-92 par défaut */
                Query query = this.getDeclarativeQueryManager().createQuery(Query.QUERY_TYPE_SQL,
                                                                            SQLQuery);
                /* set return type */
                ReturnTypeType returnTypeType = ReturnTypeType.LEAFCLASS;

                // returnType 1 asks for LEAFCLASSWITHREPOSITORYITEM and 2 for LEAFCLASS. Any other
                // value records INVALID_RETURNTYPE_EXCEPTION but does not stop the call, and the
                // query then goes out with LEAFCLASS.
                switch (returnType) {
                case 1:
                    returnTypeType = ReturnTypeType.LEAFCLASSWITHREPOSITORYITEM;
                    break;

                case 2:
                    returnTypeType = ReturnTypeType.LEAFCLASS;
                    break;

                default:
                    addError(new XDSException("",
                                              XDSException.INVALID_RETURNTYPE_EXCEPTION));
                } // end of switch

                /* envoi au registre et récupération de la réponse */
                log.debug("Soumission de la requête d'interrogation");

                // The cast below needs getDeclarativeQueryManager() to return a
                // DeclarativeQueryManagerImpl.
                EbxmlClientCallFacade ecc = new EbxmlClientCallFacade();

                /* set return type */
                BulkResponse response = ecc.executeQuery((DeclarativeQueryManagerImpl) this.getDeclarativeQueryManager(),
                                                         query,
                                                         returnTypeType);

                /* statut 2 : échec */
                if (response.getStatus() == JAXRResponse.STATUS_FAILURE) {
                    // The first exception in the response becomes the cause. An empty or null list
                    // gives a null cause.
                    Collection listError = response.getExceptions();
                    throw new XDSException("Echec de la requête d'interrogation au registre",
                                           (listError != null && !listError.isEmpty()) ? (Throwable) listError.iterator().next() : null,
                                           XDSException.INVALID_SQLQUERY_EXCEPTION);
                }
            }
            catch (InvalidRequestException irex) {
                // La requête a été mal construite.
                throw new XDSException(XDSException.INVALID_SQLQUERY_EXCEPTION_MSG,
                                       irex,
                                       XDSException.INVALID_SQLQUERY_EXCEPTION);
            }
            catch (JAXRException jex) {
                // Une autre erreur JAXR s'est produite
                throw new XDSException(XDSException.JAXR_SQLQUERY_EXCEPTION_MSG,
                                       jex,
                                       XDSException.JAXR_SQLQUERY_EXCEPTION);
            }
        }
        catch (XDSException xex) {
            log.error(xex.getMessage(),
                      xex);
            addError(xex);
        }

        // The value comes from GetErrorNumber, so it is the first error recorded on this instance.
        // Nothing in send clears errors left by earlier calls or by a constructor.
        return GetErrorNumber();
    }

    /**
     * Accès au paramètre Free text d'une erreur XDS.
     *
     * @return paramètre Free text d'une erreur XDS : "" sinon.
     */
    public String GetErrordetail() {
        // Message of the first recorded error only, or "" when there is none.
        return (getFirstError() != null)
               ? getFirstError().getMessage()
               : "";
    }

    /**
     * Récupère un objet DocumentEntry chargé avec les attributs extraits de la réponse à la requête (via la méthode <code>getXDSDocumentEntryList(...)</code>.
     *
     * @return la liste d'objets DocumentEntry chargés avec les attributs extraits de la réponse à la requête (via la méthode <code>getXDSDocumentEntryList(...)</code>.
     */
    public List getXDSDocumentEntryList() {
        // Returns the stored list object itself, so changes made by a caller stay visible until
        // the next successful document query.
        return m_XDSDocumentEntryList;
    }

    /**
     * Renvoie sous la forme d'une liste des objets XDSFolder la liste des
     * classeurs d'un patient.
     *
     * @param patient Patient pour lequel est exécutée la requête
     * @return List renvoyée par la méthode
     */
    public List getXDSFolderList(XDSPatient patient) {
        // The empty criteria add no code filter, so every approved folder of the patient is
        // returned.
        return getXDSFolderListByCriteria(patient,
                                          "",
                                          "",
                                          "");
    }

    /**
     * Renvoie sous la forme d'une liste des objets XDSFolder la liste des
     * classeurs d'un patient selon des critères.
     * <p>
     * Retourne l'ensemble des Folders remplissant les conditions :<br>
     * - Id du patient des classeurs recherchés correspond au patient demandé <br>
     * - typeCode du classeur correspond à celui demandé (si précisé) <br>
     * - Date de mise à jour du classeur est postérieure à startTime (si précisé) <br>
     * - Date de mise à jour du classeur est antérieure à endTime (si précisé)
     *
     * @param patient Patient pour lequel est exécutée la requête
     * @param typeCode typeCode de la requête
     * @param startTime Date de départ de la période demandée
     * @param endTime Date de fin de la période demandée
     * @return Liste des XDSFolder demandés
     */
    public List getXDSFolderListByCriteria(XDSPatient patient,
                                           String typeCode,
                                           String startTime,
                                           String endTime) {
        // A null or empty typeCode adds no code filter, and a date that IsXDSDatetime rejects is
        // dropped. patient must not be null. Errors are recorded with addError and an empty list
        // is returned.
        try {
            /* instanciation de la chaîne de requête */
            String SQLQuery = "";

            /* typeCode null : remplacé par une chaîne vide */
            if (typeCode == null) {
                typeCode = "";
            }

            /* une date non valide n'est pas prise en compte */
            boolean checkedStart = Util.getInstance().IsXDSDatetime(startTime);
            boolean checkedEnd = Util.getInstance().IsXDSDatetime(endTime);

            /* log des paramètres en entrée */
            log.debug("Appel de getXDSFolderListByCriteria : ");
            log.debug("  Patient : " + patient.getIdCX());
            log.debug("  typeCode : " + typeCode);
            log.debug("  startTime : " + startTime);
            log.debug("  endTime : " + endTime);

            /* contruction de la requête */
            /* table de départ */
            SQLQuery = "SELECT * FROM RegistryPackage rp, ExternalIdentifier ei ";

            // Slot dt joins FROM only with a valid date. The dt.parent join below uses the same
            // test, and the two must change together.
            if (checkedStart || checkedEnd) {
                SQLQuery += ", Slot dt ";
            }

            /* select typeCode du classeur */
            SQLQuery += "WHERE ";

            // The code clause ends with "AND" because the patient clause always follows it.
            if (typeCode.length() != 0) {
                SQLQuery += "rp.id IN ( " +

                            /* select classifiedobject */
                            "SELECT classifiedobject FROM classification cl " +
                            "WHERE cl.classificationscheme = '" +
                            XDSMetadataCore.XDSFOLDER_CODE_UUID +
                            "' AND " +
                            "cl.noderepresentation = '" +
                            sqlEscape(typeCode) +
                            "' " +
                            ") AND ";
            }

            // This part is always present: the folder patient id identifier must equal
            // patient.getIdCX(), and the package status must equal
            // EXTRINSICOBJECT_STATUS_APPROVED.
            SQLQuery += "rp.id = ei.registryobject AND " +
                        "ei.identificationScheme='" +
                        XDSMetadataCore.XDSFOLDER_PATIENTID_UUID +
                        "' AND " +
                        "ei.value='" +
                        sqlEscape(patient.getIdCX()) +
                        "' AND " +
                        "rp.status = '" +
                        XDSMetadataCore.EXTRINSICOBJECT_STATUS_APPROVED +
                        "' ";

            /* si une des dates est précisée, on se base sur le slot ebRIM lastUpdateTime */
            if (checkedStart || checkedEnd) {
                // Folder dates are compared on the lastUpdateTime slot.
                SQLQuery += " AND dt.parent=rp.id";
                SQLQuery += " AND dt.name_='lastUpdateTime'";
            }

            /* on ajoute les conditions de date si précisées */
            if (checkedStart) {
                // Strict bounds: a lastUpdateTime equal to startTime or endTime is excluded.
                SQLQuery += " AND dt.value > '" + startTime + "'";
            }

            if (checkedEnd) {
                SQLQuery += " AND dt.value < '" + endTime + "'";
            }

            /* récupération des XDSFolder via la méthode utilitaire associée */
            return getXDSFolderList(SQLQuery);
        }
        catch (XDSException xex) {
            log.error(xex.getMessage(),
                      xex);
            // On error, Collections.EMPTY_LIST is returned after this line. It is immutable, so
            // callers cannot add to it.
            addError(xex);
        }

        /* renvoie une List vide en cas d'erreur */
        return Collections.EMPTY_LIST;
    }

    /**
     * Renvoie sous la forme d'une liste des objets XDSSubmissionSet la liste
     * des enveloppes associées à un patients.
     *
     * @param patient Patient pour lequel est exécutée la requête
     * @return Liste des XDSSubmissionSet demandés.
     */
    public List getXDSSubmissionSetList(XDSPatient patient) {
        // A null author and an empty contentTypeCode leave out both filters, so only the patient,
        // status and optional dates apply.
        return getXDSSubmissionSetListByCriteria(patient,
                                                 "",
                                                 null,
                                                 "",
                                                 "");
    }

    /**
     * Renvoie sous la forme d'une liste des objets XDSSubmissionSet la liste
     * des enveloppes d'un patient selon certains critères.
     * <p>
     * Retourne l'ensemble des SubmissionSets remplissant les conditions :<br>
     * - Id du patient des enveloppes recherchées correspond au patient demandé <br>
     * - contentTypeCode de l'enveloppe correspond à celui demandé (si précisé) <br>
     * - Date de soumission est postérieure à startTime (si précisé) <br>
     * - Date de soumission est antérieure à endTime (si précisé) <br>
     * - auteur de la soumission correspond à authorPerson (si précisé)
     *
     * @param patient Patient pour lequel est exécutée la requête
     * @param contentTypeCode String : contentTypeCode requis
     * @param _author XDSAuthor : auteur de la soumission (AuthorPerson)
     * @param startTime String Date de départ de la période demandée
     * @param endTime String Date de fin de la période demandée
     * @return List des XDSSubmissionSet demandés
     */
    public List getXDSSubmissionSetListByCriteria(XDSPatient patient,
                                                  String contentTypeCode,
                                                  XDSAuthor _author,
                                                  String startTime,
                                                  String endTime) {
        /* contentTypeCode null : remplacé par une chaîne vide */
        if (contentTypeCode == null) {
            contentTypeCode = "";
        }

        try {
            /* une date non valide n'est pas prise en compte */
            boolean checkedStart = Util.getInstance().IsXDSDatetime(startTime);
            boolean checkedEnd = Util.getInstance().IsXDSDatetime(endTime);

            String authorPerson = "";

            // Same id^lastName^firstName format as in getXDSDocumentEntryListByCriteria. For
            // example, id "42" with last "NOM" gives "42^NOM".
            if (_author != null) {
                if ((_author.id.trim().length() !=
                     0) |
                    (_author.getLastName().trim().length() != 0)) {
                    authorPerson += _author.id.trim() + "^" +
                                    _author.getLastName().trim();
                }

                if ((_author.getFirstName().trim().length() != 0)) {
                    authorPerson += "^" + _author.getFirstName().trim();
                }
            }

            /* log des paramètres en entrée */
            log.debug("Appel de getXDSSubmissionSetListByCriteria : ");
            log.debug("  Patient : " + patient.getIdCX());
            log.debug("  contentTypeCode : " + contentTypeCode);
            log.debug("  startTime : " + startTime);
            log.debug("  endTime : " + endTime);
            log.debug("  authorPerson : " + authorPerson);

            /* contruction de la requête */
            String SQLQuery = "SELECT DISTINCT * FROM RegistryPackage rp, ExternalIdentifier ei ";

            // Slot dt joins FROM only with a valid date, matching the dt.parent join added further
            // down.
            if (checkedStart || checkedEnd) {
                SQLQuery += ", Slot dt ";
            }

            // With a non-null _author, the Slot auth join and the authorPerson filter are always
            // added, even when every author field is blank. The pattern is then '%%', which keeps
            // only sets that carry an authorPerson slot.
            if (_author != null) {
                SQLQuery += ", Slot auth ";
            }

            SQLQuery += "WHERE ";

            SQLQuery += " rp.id = ei.registryobject AND " +
                        " ei.identificationScheme='" +
                        XDSMetadataCore.XDSSUBMISSIONSET_PATIENTID_UUID +
                        "' AND " +
                        " ei.value='" +
                        sqlEscape(patient.getIdCX()) +
                        "' AND " +
                        " rp.status = '" +
                        XDSMetadataCore.EXTRINSICOBJECT_STATUS_APPROVED +
                        "'";

            // Restricts rows to packages classified as submission sets, because folders are
            // RegistryPackage rows too. This clause always exists, so the optional one below
            // starts with "AND" rather than ending with it.
            SQLQuery += " AND rp.id IN ( SELECT rp.id FROM registryPackage rp, Classification cl WHERE rp.id= cl.classifiedobject AND cl.classificationNode='" +
                        XDSMetadataCore.XDSSUBMISSIONSET_UUID +
                        "') ";

            /* select contentTypeCode de l'enveloppe */
            if (contentTypeCode.length() != 0) {
                SQLQuery += " AND rp.id IN ( " +
                            /* select classifiedobject */
                            "SELECT classifiedobject FROM classification cl " +
                            "WHERE cl.classificationscheme = '" +
                            XDSMetadataCore.XDSSUBMISSIONSET_CONTENTTYPECODE_UUID +
                            "' AND " +
                            "cl.noderepresentation = '" +
                            sqlEscape(contentTypeCode) +
                            "' " +
                            ") ";
            }

            if (_author != null) {
                SQLQuery += " AND auth.parent=rp.id";
                SQLQuery += " AND auth.name_='authorPerson'";
            }

            if (checkedStart || checkedEnd) {
                SQLQuery += " AND dt.parent=rp.id ";
                // Submission set dates are compared on the submissionTime slot.
                SQLQuery += " AND dt.name_='submissionTime'";
            }

            // Strict bounds: a submissionTime equal to startTime or endTime is excluded.
            if (checkedStart) {
                SQLQuery += " AND dt.value > '" + startTime + "'";
            }

            if (checkedEnd) {
                SQLQuery += " AND dt.value < '" + endTime + "'";
            }

            if (_author != null) {
                // Substring match: "42^NOM" also matches "42^NOM^PRENOM".
                SQLQuery += " AND auth.value like '%" + sqlEscape(authorPerson) + "%'";
            }

            log.debug(SQLQuery);

            /* récupération des XDSSubmissionSet via la méthode utilitaire associée */
            return getXDSSubmissionSetList(SQLQuery);
        }
        catch (XDSException xex) {
            log.error(xex.getMessage(),
                      xex);
            // After recording the error, the method returns the immutable Collections.EMPTY_LIST.
            addError(xex);
        }

        /* renvoie une List vide en cas d'erreur */
        return Collections.EMPTY_LIST;
    }

    /**
     * Renvoie sous la forme d'une liste des objets XDSSubmissionSet la liste
     * des enveloppes d'un patient selon certains critères.
     * <p>
     * Retourne l'ensemble des SubmissionSets remplissant les conditions :<br>
     * - Id du patient des enveloppes recherchées correspond au patient demandé <br>
     * - contentTypeCode de l'enveloppe correspond à celui demandé (si précisé) <br>
     * - Date de soumission est postérieure à startTime (si précisé) <br>
     * - Date de soumission est antérieure à endTime (si précisé) <br>
     * - auteur de la soumission correspond à authorPerson (si précisé)
     *
     * @param patient Patient pour lequel est exécutée la requête
     * @param contentTypeCode String : contentTypeCode requis
     * @param _author XDSAuthor : auteur de la soumission (AuthorPerson)
     * @param startTime String Date de départ de la période demandée
     * @param endTime String Date de fin de la période demandée
     * @return List des XDSSubmissionSet demandés
     */
    public List getXDSSubmSetListByCriteria(XDSPatient patient,
                                            String contentTypeCode,
                                            XDSAuthor _author,
                                            String startTime,
                                            String endTime) {
        // Same behaviour, including the empty list returned on error.
        return getXDSSubmissionSetListByCriteria(patient,
                                                 contentTypeCode,
                                                 _author,
                                                 startTime,
                                                 endTime);
    }

    /**
     * Construit la liste des objets XDSSubmissionSet avec les attributs
     * extraits de la réponse à la requête.
     * <p>
     * Cette méthode interne est utilisée de manière générique par les méthodes
     * de la classe traitant avec les enveloppes de soumissions (SubmissionSet).
     * Contient la traduction de l'erreur d'accès au registre en erreur XDS.
     *
     * @param SQLQuery String
     * @return List
     * @throws XDSException
     */
    private List getXDSSubmissionSetList(String SQLQuery)
            throws XDSException {
        // Replaced by the response collection, which the cast requires to be an ArrayList.
        ArrayList submissionSetList = new ArrayList();
        List XDSSubmissionSetList = new ArrayList();

        /* construction de la réponse issue du registre */
        ReturnTypeType returnTypeType = ReturnTypeType.LEAFCLASS;

        try {
            /* instantiation de la requête */
            log.debug("Préparation de la requête");

            /* création de la requête : type SQL-92 par défaut */
            Query query = this.getDeclarativeQueryManager().createQuery(Query.QUERY_TYPE_SQL,
                                                                        SQLQuery);

            /* envoi au registre et récupération de la réponse */
            log.debug("Soumission de la requête d'interrogation");

            EbxmlClientCallFacade ecc = new EbxmlClientCallFacade();

            /* set return type */
            BulkResponse response = ecc.executeQuery((DeclarativeQueryManagerImpl) this.getDeclarativeQueryManager(),
                                                     query,
                                                     returnTypeType);

            log.debug("Status de la soumission : " + response.getStatus());

            /* statut 2 : échec */
            if (response.getStatus() == JAXRResponse.STATUS_FAILURE) {
                // Serves as the cause only when the response lists no exception.
                Throwable cause = new XDSException();

                log.debug("Echec de la requête d'interrogation ");

                Collection listError = response.getExceptions();

                if ((listError != null) && (!listError.isEmpty())) {
                    cause = (Throwable) listError.iterator().next();
                }

                throw new XDSException(cause.getMessage(),
                                       cause,
                                       XDSException.INVALID_SQLQUERY_EXCEPTION);
            }

            // Reached only when the status is not STATUS_FAILURE.
            submissionSetList = (ArrayList) response.getCollection();
        }
        catch (XDSJAXRException e) {
            throw new XDSException(e.getMessage(),
                                   e,
                                   e.getNumber());
        }
        catch (InvalidRequestException e) {
            throw new XDSException("Format invalide de la requête d'interrogation au registre : " +
                                   SQLQuery,
                                   e,
                                   XDSException.INVALID_SQLQUERY_EXCEPTION);
        }
        catch (JAXRException e) {
            throw new XDSException("Format invalide de la requête d'interrogation au registre : " +
                                   SQLQuery + "erreur : " + e.getMessage(),
                                   e,
                                   XDSException.JAXR_SQLQUERY_EXCEPTION);
        }

        /* on analyse la réponse pour récupérer les soumissions associées */
        log.debug("Analyse des " + submissionSetList.size() +
                  " enveloppes de soumission retournées par la requête");

        int number = 0;

        // Only RegistryPackage objects are turned into submission sets. Other objects are skipped,
        // and i still counts them in the log.
        for (int i = 0; i < submissionSetList.size(); i++) {
            try {
                /* on s'occupe uniquement des objets RegistryPackage */
                if (submissionSetList.get(i) instanceof RegistryPackage) {
                    RegistryPackage rp = null;
                    XDSDocumentSource source = null;

                    /* on récupère la soumission */
                    rp = (RegistryPackage) submissionSetList.get(i);

                    /* construction de la soumission XDS */
                    XDSSubmissionSet subset = new XDSSubmissionSet();

                    /* renseignement du commentaire */
                    try {
                        // getValue throws on a missing description. Any exception gives an empty
                        // comment instead of dropping the set.
                        subset.setComments(getValue(rp.getDescription()));
                    }
                    catch (Exception e) {
                        subset.setComments("");
                    }

                    /* renseignement des métadonnées */
                    subset.submissionTime = getSlotValue(rp,
                                                         "submissionTime");

                    // Missing slots give "", so the author object is always built, possibly with
                    // empty parts.
                    String authorPerson = getSlotValue(rp,
                                                       "authorPerson");
                    String authorDepartment = getSlotValue(rp,
                                                           "authorDepartment");
                    String authorInstitution = getSlotValue(rp,
                                                            "authorInstitution");

                    /* construction de l'auteur : instanciation et ajout des paramètres */
                    XDSAuthor author = new XDSAuthor();
                    author.initAuthorPerson(authorPerson);
                    author.initAuthorInstitution(authorInstitution);
                    author.initAuthorDepartment(authorDepartment);

                    subset.setAuthor(author);

                    ArrayList eiList = (ArrayList) rp.getExternalIdentifiers();

                    for (int j = 0; j < eiList.size(); j++) {
                        ExternalIdentifierImpl ei = (ExternalIdentifierImpl) eiList.get(j);

                        String schemeId = ei.schemeRef.getId();

                        // The unique id identifier sets uniqueId_UID, uniqueId and the document
                        // source. sourceOID and documentSource.assigningAutorityOID get the same
                        // value.
                        if (schemeId.equals(XDSMetadataCore.XDSSUBMISSIONSET_UNIQUEID_UUID)) {
                            /* unique id UID */
                            subset.uniqueId_UID = ei.getValue();

                            /* unique Id: reset to keep only uniqueId */
                            subset.uniqueId = Util.getInstance().getUniqueId(subset.uniqueId_UID);

                            /* document source OID */
                            source = new XDSDocumentSource();
                            source.assigningAutorityOID = Util.getInstance().getAffinityDomainOID(subset.uniqueId_UID);
                            subset.documentSource = source;
                            subset.sourceOID = source.assigningAutorityOID;
                        }
                        else if (schemeId.equals(XDSMetadataCore.XDSSUBMISSIONSET_PATIENTID_UUID)) {
                            // initialisation du patient
                            String temp_id_CX = ei.getValue();
                            // The patient is rebuilt from the identifier value through the
                            // XDSPatient helpers. It stays unset when no such identifier exists.
                            subset.setPatient(new XDSPatient(XDSPatient.getIPP(temp_id_CX),
                                                             XDSPatient.getAffinityDomainOID(temp_id_CX)));
                        }
                    }

                    ArrayList clList = (ArrayList) rp.getClassifications();
                    String schemeUUID = "";

                    for (int j = 0; j < clList.size(); j++) {
                        ClassificationImpl cl = (ClassificationImpl) clList.get(j);

                        if (cl.schemeRef == null) {
                            continue;
                        }
                        else {
                            schemeUUID = cl.schemeRef.getId();
                        }

                        // contentTypeCode is the only classification read for submission sets; all
                        // others are ignored.
                        if (schemeUUID.equals(XDSMetadataCore.XDSSUBMISSIONSET_CONTENTTYPECODE_UUID)) { // Content Type Code

                            subset.contentTypeCode = cl.getValue();
                            subset.contentTypeCodeDisplayName = getValue(cl.getName());

                            /* renseigner le codingScheme */
                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();
                            // Only the first value of the codingScheme slot is used. The slot must
                            // exist with at least one String value.
                            subset.contentTypeCodingScheme = (String) values.get(0);
                        }
                    } // end for classifications

                    /* UUID de la soumission */
                    subset.uuid = rp.getKey().getId();

                    /* log des infos de la soumission */
                    log.debug("Enveloppe de soumission " + i + " : ");
                    log.debug("     Commentaire : " + subset.comments);
                    log.debug("     Auteur : " +
                              subset.author.getAuthorPerson());
                    log.debug("     UUID : " + subset.uuid);

                    /* ajout de la soumission à la liste */
                    XDSSubmissionSetList.add(subset);
                } // if RegistryPackage
            }
            catch (XDSJAXRException xdse) {
                String msg = "Enveloppe de soumission invalide - erreur XDS : " +
                             xdse.getMessage();
                number = xdse.getNumber();
                // A number of -1 becomes XDSSUBMISSIONSET_PARSE_EXCEPTION. Any failure aborts the
                // whole list, keeping its cause.
                number = (number == -1)
                         ? XDSException.XDSSUBMISSIONSET_PARSE_EXCEPTION
                         : number;

                throw new XDSException(msg,
                                       xdse,
                                       number);
            }
            catch (JAXRException e) {
                throw new XDSException("Enveloppe de soumission invalide - erreur JAXR : " +
                                       e.getMessage(),
                                       e,
                                       XDSException.JAXR_SQLQUERY_EXCEPTION);
            }
        } // end of for

        return XDSSubmissionSetList;
    } // end of getXDSSubmissionSetList

    /**
     * Renvoie le LocalizedString value de l'InternationalString passé en
     * argument Si le champ value n'a pas été rempli, retourne la valeur du
     * LocalizedString value.
     *
     * @param is InternationalString
     * @exception JAXRException
     * @exception XDSException
     * @return String
     */
    private static String getValue(InternationalString is)
            throws JAXRException, XDSException {
        // A null InternationalString is an error, not "". Callers that tolerate a missing name
        // catch it.
        if (is == null) {
            throw new XDSException("Aucun Name (InternationalString) précisé");
        }

        String value = is.getValue();

        Collection localizedStrings = is.getLocalizedStrings();

        // When value is null, the first LocalizedString is used. For example, value null with a
        // single LocalizedString "Compte rendu" gives "Compte rendu". With no LocalizedString the
        // method returns "".
        if ((value == null) && (!localizedStrings.isEmpty())) {
            LocalizedString ls = (LocalizedString) localizedStrings.iterator().next();
            value = ls.getValue();
        }

        return (value != null)
               ? value
               : "";
    }

    /**
     * Construit la liste des objets XDSFolder avec les attributs extraits de
     * la réponse à la requête.
     * <p>
     * Cette méthode interne est utilisée de manière générique par les méthodes
     * de la classe traitant avec les classeurs. Contient la traduction de
     * l'erreur d'accès au registre en erreur XDS.
     *
     * @param SQLQuery String
     * @return toReturn List
     * @throws XDSException
     */
    private List getXDSFolderList(String SQLQuery)
            throws XDSException {
        String id_CX = "";

        ArrayList folderList = new ArrayList();
        List toReturn = new ArrayList();

        /* construction de la réponse issue du registre */
        ReturnTypeType returnTypeType = ReturnTypeType.LEAFCLASS;

        try {
            /* instantiation de la requête */
            log.debug("Préparation de la requête");

            /* création de la requête : type SQL-92 par défaut */
            Query query = this.getDeclarativeQueryManager().createQuery(Query.QUERY_TYPE_SQL,
                                                                        SQLQuery);

            /* envoi au registre et récupération de la réponse */
            log.debug("Soumission de la requête d'interrogation");

            EbxmlClientCallFacade ecc = new EbxmlClientCallFacade();

            /* set returnType  */
            BulkResponse response = ecc.executeQuery((DeclarativeQueryManagerImpl) this.getDeclarativeQueryManager(),
                                                     query,
                                                     returnTypeType);
            log.debug("Status de la soumission : " + response.getStatus());

            /* statut 2 : échec */
            if (response.getStatus() == JAXRResponse.STATUS_FAILURE) {
                Throwable cause = new XDSException();

                log.debug("Echec de la requête d'interrogation ");

                Collection listError = response.getExceptions();

                if ((listError != null) && (!listError.isEmpty())) {
                    cause = (Throwable) listError.iterator().next();
                }

                throw new XDSException(cause.getMessage(),
                                       cause,
                                       XDSException.INVALID_SQLQUERY_EXCEPTION);
            }

            // renvoie la collection des classeurs : Set de RegistryObject
            folderList = (ArrayList) response.getCollection();
        }
        catch (XDSJAXRException e) {
            throw new XDSException(e.getMessage(),
                                   e.getNumber());
        }
        catch (InvalidRequestException e) {
            throw new XDSException("Format invalide de la requête d'interrogation au registre : " +
                                   SQLQuery,
                                   XDSException.INVALID_SQLQUERY_EXCEPTION);
        }
        catch (JAXRException e) {
            throw new XDSException("Format invalide de la requête d'interrogation au registre : " +
                                   SQLQuery + "erreur : " + e.getMessage(),
                                   XDSException.JAXR_SQLQUERY_EXCEPTION);
        }

        /* on analyse la réponse pour récupérer les classeurs associés */
        log.debug("Analyse des " + folderList.size() +
                  " classeurs retournés par la requête");

        int number = 0;

        // Only RegistryPackage objects become folders. Anything else in the response is skipped
        // without error.
        for (int i = 0; i < folderList.size(); i++) {
            try {
                /* on s'occupe uniquement des objets classeurs */
                if (folderList.get(i) instanceof RegistryPackage) {
                    RegistryPackage rp = null; // objet retourné par le registre
                    XDSFolder folder = null; // objet à remplir

                    // patientIn et source pour la description du classeur
                    XDSPatient patientIn = null;
                    XDSDocumentSource source = null;

                    /* on récupère le classeur */
                    rp = (RegistryPackage) folderList.get(i);

                    /* construction du classeur XDS */
                    folder = new XDSFolder();

                    /* renseignement du commentaire */
                    try {
                        // getValue throws when there is no description. Any exception here leaves
                        // the comment as "" instead of dropping the folder.
                        folder.setComments(getValue(rp.getDescription()));
                    }
                    catch (Exception e) {
                        folder.setComments("");
                    }

                    // renseignement des métadonnées
                    folder.lastUpdateTime = getSlotValue(rp,
                                                         "lastUpdateTime");

                    ArrayList eiList = (ArrayList) rp.getExternalIdentifiers();
                    String schemeId = "";

                    for (int j = 0; j < eiList.size(); j++) {
                        ExternalIdentifierImpl ei = (ExternalIdentifierImpl) eiList.get(j);
                        schemeId = ei.schemeRef.getId();

                        if (schemeId.equals(XDSMetadataCore.XDSFOLDER_PATIENTID_UUID)) {
                            // initialisation du patient
                            id_CX = ei.getValue();

                            patientIn = new XDSPatient(XDSPatient.getIPP(id_CX),
                                                       XDSPatient.getAffinityDomainOID(id_CX));
                        }
                        else if (schemeId.equals(XDSMetadataCore.XDSFOLDER_UNIQUEID_UUID)) {
                            folder.uniqueId_UID = ei.getValue();

                            // unique Id: reset to keep only uniqueId
                            folder.uniqueId = Util.getInstance().getUniqueId(folder.uniqueId_UID);

                            // document source OID
                            source = new XDSDocumentSource();
                            source.assigningAutorityOID = Util.getInstance().getAffinityDomainOID(folder.uniqueId_UID);
                            folder.documentSource = source;
                            folder.sourceOID = source.assigningAutorityOID;
                        }
                    }

                    ArrayList clList = (ArrayList) rp.getClassifications();
                    String schemeUUID = "";

                    for (int j = 0; j < clList.size(); j++) {
                        ClassificationImpl cl = (ClassificationImpl) clList.get(j);

                        if (cl.schemeRef == null) {
                            continue;
                        }
                        else {
                            schemeUUID = cl.schemeRef.getId();
                        }

                        // Each folder code classification adds one code through addCode, so a
                        // folder keeps all of its codes, not just the last.
                        if (schemeUUID.equals(XDSMetadataCore.XDSFOLDER_CODE_UUID)) { // Code
                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();

                            // renseigner les valeurs
                            folder.addCode(cl.getValue(),
                                           getValue(cl.getName()),
                                           (String) values.get(0));
                        }
                    } // end for classifications

                    /* UUID dans le registre */
                    folder.uuid = rp.getKey().getId();

                    // patient stays null when the folder has no external identifier with the
                    // folder patient id scheme.
                    folder.patient = patientIn;

                    /* ajout du folder retourné à la liste des folders */
                    toReturn.add(folder);

                    /* log des infos du folder */
                    log.debug("Folder " + i + " : ");
                    log.debug("     Commentaire : " + folder.comments);
                    log.debug("     UUID : " + folder.uuid);
                } // if RegistryPackage
            }
            catch (XDSJAXRException e) {
                // One unreadable folder aborts the whole list. A number of -1 is replaced by
                // XDSFOLDER_PARSE_EXCEPTION.
                String msg = "Classeur invalide - erreur XDS : " + e.getMessage();
                log.error("getXDSFolderList : " + msg);
                number = e.getNumber();
                number = (number == -1)
                         ? XDSException.XDSFOLDER_PARSE_EXCEPTION
                         : number;
                throw new XDSException(msg,
                                       number);
            }
            catch (JAXRException e) {
                String msg = "Classeur invalide - erreur JAXR : " + e.getMessage();
                log.error("getXDSFolderList : " + msg);
                throw new XDSException(msg,
                                       XDSException.JAXR_SQLQUERY_EXCEPTION);
            }
        }

        return toReturn;
    }

    /**
     * Remplit un objet XDSDocumentEntry avec les attributs extraits de la
     * réponse à la requête.
     * <p>
     * Cette méthode interne est utilisée de manière générique par les méthodes
     * de la classe traitant avec les documents metadata. Contient la
     * traduction de l'erreur d'accès au registre en erreur XDS.
     * <p>
     * La méthode renseigne l'attribut DocumentEntryList de l'instance.
     *
     * @param SQLQuery String
     * @throws XDSException
     * @return List La liste d'objets retournés
     */
    protected List getXDSDocumentEntryList(String SQLQuery)
            throws XDSException {
        String id_CX = "";
        // Replaced by the response collection. The cast there needs an ArrayList; any other
        // Collection raises ClassCastException.
        ArrayList documentList = new ArrayList();
        List toReturn = new ArrayList();

        // patientIn et source pour la description du document
        XDSPatient patientIn = null;
        XDSDocumentSource source = null;

        /* construction de la réponse issue du registre */
        ReturnTypeType returnTypeType = ReturnTypeType.LEAFCLASS;

        try {
            /* instantiation de la requête */
            log.debug("Préparation de la requête");

            /* création de la requête : type SQL-92 par défaut */
            Query query = this.getDeclarativeQueryManager().createQuery(Query.QUERY_TYPE_SQL,
                                                                        SQLQuery);

            /* envoi au registre et récupération de la réponse */
            log.debug("Soumission de la requête d'interrogation");

            // executeQuery takes a DeclarativeQueryManagerImpl, so getDeclarativeQueryManager()
            // must return that implementation or the cast fails.
            EbxmlClientCallFacade ecc = new EbxmlClientCallFacade();

            /* set return type */
            BulkResponse response = ecc.executeQuery((DeclarativeQueryManagerImpl) this.getDeclarativeQueryManager(),
                                                     query,
                                                     returnTypeType);
            log.debug("Status de la soumission : " + response.getStatus());

            /* statut 2 : échec */
            if (response.getStatus() == JAXRResponse.STATUS_FAILURE) {
                // Serves as the cause only when the response lists no exception. The thrown
                // message is then that of this empty XDSException.
                Throwable cause = new XDSException();

                log.debug("Echec de la requête d'interrogation ");

                Collection listError = response.getExceptions();

                if ((listError != null) && (!listError.isEmpty())) {
                    // Every element of getExceptions() is cast to Throwable. Only the first one
                    // becomes the cause, and its class is logged.
                    Object obj = listError.iterator().next();
                    cause = (Throwable) obj;
                    log.debug("Exception class=" + obj.getClass());
                }

                throw new XDSException(cause.getMessage(),
                                       cause,
                                       XDSException.INVALID_SQLQUERY_EXCEPTION);
            }

            // renvoie la collection des documents : Set de RegistryObject
            documentList = (ArrayList) response.getCollection();
        }
        catch (XDSJAXRException e) {
            throw new XDSException(e.getMessage(),
                                   e.getNumber());
        }
        catch (InvalidRequestException e) {
            // InvalidRequestException extends JAXRException, so this catch has to stay before the
            // JAXRException one. The message carries the full SQL text.
            throw new XDSException("Format invalide de la requête d'interrogation au registre : " +
                                   SQLQuery,
                                   XDSException.INVALID_SQLQUERY_EXCEPTION);
        }
        catch (JAXRException e) {
            throw new XDSException("Format invalide de la requête d'interrogation au registre : " +
                                   SQLQuery + "erreur : " + e.getMessage(),
                                   XDSException.JAXR_SQLQUERY_EXCEPTION);
        }

        /* on analyse la réponse pour récupérer les Documents XDS associés */
        log.debug("Analyse des " + documentList.size() +
                  " documents retournés par la requête");

        int number = 0;

        // i counts every returned object, including those skipped by the ExtrinsicObject test, so
        // the indexes in the debug log can have gaps.
        for (int i = 0; i < documentList.size(); i++) {
            try {
                /* on s'occupe uniquement des Documents Metadata */
                if (documentList.get(i) instanceof ExtrinsicObject) {
                    /* objet retourné par le registre et objet à remplir */
                    ExtrinsicObject eo = null;

                    /* création de l'objet XDS à remplir */
                    XDSDocumentEntry doc = null;

                    /* patientIn et source pour la description du document */
                    patientIn = null;
                    // patientIn and source are declared outside the loop. Resetting them for each
                    // entry stops one entry's patient or source from being carried into the next.
                    source = null;

                    /* on récupère ou on construit l'objet DocumentEntry */
                    eo = (ExtrinsicObject) documentList.get(i);
                    doc = new XDSDocumentEntry(eo);

                    // Le nom du document
                    doc.title = getValue(eo.getName());

                    //  mime type
                    doc.m_mimeType = eo.getMimeType();

                    /* renseignement des métadonnées */

                    /* les creationTime */
                    doc.creationTime = getSlotValue(eo,
                                                    "creationTime");
                    doc.serviceStartTime = getSlotValue(eo,
                                                        "serviceStartTime");
                    doc.serviceStopTime = getSlotValue(eo,
                                                       "serviceStopTime");

                    // languageCode
                    doc.setLanguageCode(getSlotValue(eo,
                                                     "languageCode"));

                    // sourcePatientId, injecté plus bas dans le patient du DocumentEntry
                    String patientSourceId = getSlotValue(eo,
                                                          "sourcePatientId");

                    // patientSourceInfo
                    ArrayList patientSourceInfoList = getSlotValues(eo,
                                                                    "sourcePatientInfo");

                    String legalAuthenticatorPerson = getSlotValue(eo,
                                                                   "legalAuthenticator");

                    // getSlotValue returns "" for a missing or empty slot, so a legal
                    // authenticator is attached only when the slot holds a value.
                    if (!"".equals(legalAuthenticatorPerson)) {
                        XDSAuthor legalAuthenticator = new XDSAuthor();
                        legalAuthenticator.initAuthorPerson(legalAuthenticatorPerson);
                        doc.setLegalAuthenticator(legalAuthenticator);
                    }

                    String authorPerson = getSlotValue(eo,
                                                       "authorPerson");
                    String authorDepartment = getSlotValue(eo,
                                                           "authorDepartment");
                    String authorInstitution = getSlotValue(eo,
                                                            "authorInstitution");

                    // construction de l'auteur : instanciation et ajout des paramètres
                    XDSAuthor author = new XDSAuthor();
                    // Each missing slot gives "" to its init call. An author object is always
                    // attached, even when none of the three slots exist.
                    author.initAuthorPerson(authorPerson);
                    author.initAuthorInstitution(authorInstitution);
                    author.initAuthorDepartment(authorDepartment);

                    doc.setAuthor(author);

                    // patientIn is set only here, when an identifier uses the document patient id
                    // scheme. sourcePatientId and sourcePatientInfo, read earlier, are applied to
                    // it after the classification loop, so that step has to stay after this loop.
                    ArrayList eiList = (ArrayList) eo.getExternalIdentifiers();

                    String schemeId = "";

                    for (int j = 0; j < eiList.size(); j++) {
                        ExternalIdentifierImpl ei = (ExternalIdentifierImpl) eiList.get(j);

                        schemeId = ei.schemeRef.getId();

                        if (schemeId.equals(XDSMetadataCore.XDSDOCUMENTENTRY_PATIENTID_UUID)) {
                            // initialisation du patient
                            id_CX = ei.getValue();
                            patientIn = new XDSPatient(XDSPatient.getIPP(id_CX),
                                                       XDSPatient.getAffinityDomainOID(id_CX));
                        }
                        else if (schemeId.equals(XDSMetadataCore.XDSDOCUMENTENTRY_UNIQUEID_UUID)) {
                            // unique id UID
                            doc.uniqueId_UID = ei.getValue();

                            // unique Id: reset to keep only uniqueId
                            doc.uniqueId = Util.getInstance().getUniqueId(doc.getUniqueIdUID());

                            // document source OID
                            source = new XDSDocumentSource();
                            source.OID = Util.getInstance().getAffinityDomainOID(doc.getUniqueIdUID());
                            doc.documentSource = source;
                            doc.sourceOID = source.OID;
                        }
                    }

                    // les classifications
                    ArrayList clList = (ArrayList) eo.getClassifications();
                    String schemeUUID = "";

                    for (int j = 0; j < clList.size(); j++) {
                        ClassificationImpl cl = (ClassificationImpl) clList.get(j);

                        // Classifications without a scheme reference are skipped without error.
                        if (cl.schemeRef == null) {
                            continue;
                        }
                        else {
                            schemeUUID = cl.schemeRef.getId();
                        }

                        // For every coded classification below, the coding scheme is the first
                        // value of the codingScheme slot, so each such classification must carry
                        // that slot with at least one String value.
                        if (schemeUUID.equals(XDSMetadataCore.XDSDOCUMENTENTRY_CLASSCODE_UUID)) { // Code
                            doc.classCode = cl.getValue();
                            doc.classCodeDisplayName = getValue(cl.getName());

                            // init du document entry à partir des infos slots
                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();
                            doc.classCodingScheme = (String) values.get(0);
                        }
                        else if (schemeUUID.equals(XDSMetadataCore.XDSDOCUMENTENTRY_TYPECODE_UUID)) { // Type Code

                            doc.typeCode = cl.getValue();
                            doc.typeCodeDisplayName = getValue(cl.getName());

                            // ajout des infos de coding Scheme
                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();
                            doc.typeCodingScheme = (String) values.get(0);
                        }
                        else if (schemeUUID.equals(XDSMetadataCore.XDSDOCUMENTENTRY_PRACTICESETTINGCODE_UUID)) { // Practice Setting Code
                            doc.practiceSettingCode = cl.getValue();
                            doc.practiceSettingCodeDisplayName = getValue(cl.getName());

                            // ajout des infos de coding Scheme
                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();
                            doc.practiceSettingCodingScheme = (String) values.get(0);

                        }
                        else if (schemeUUID.equals(XDSMetadataCore.XDSDOCUMENTENTRY_CONFIDENTIALITYCODE_UUID)) { // Confidentiality Code
                            // The classification object itself is kept so the confidentiality code
                            // can be updated later. classifStatusD2R2 below is kept the same way.
                            doc.classifConfidentiality = cl; // pour mise à jour

                            doc.confidentialityCode = cl.getValue();
                            doc.confidentialityCodeDisplayName = getValue(cl.getName());

                            // ajout des infos de coding Scheme
                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();
                            doc.confidentialityCodingScheme = (String) values.get(0);

                        }
                        else if (schemeUUID.equals(XDSMetadataCore.XDSDOCUMENTENTRY_STATUSCODED2R2_UUID)) {
                            doc.classifStatusD2R2 = cl; // pour mise à jour

                            doc.statusCodeD2R2 = cl.getValue();
                            doc.statusCodeD2R2DisplayName = getValue(cl.getName());

                            // ajout des infos de coding Scheme
                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();
                            doc.statusCodeD2R2CodingScheme = (String) values.get(0);

                        }
                        else if (schemeUUID.equals(XDSMetadataCore.XDSDOCUMENTENTRY_HEALTHCAREFACILITYTYPECODE_UUID)) { // Healthcare Facility Type Code
                            doc.healthCareFacilityTypeCode = cl.getValue();

                            doc.healthCareFacilityTypeCodeDisplayName = getValue(cl.getName());

                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();
                            doc.healthCareFacilityTypeCodingScheme = (String) values.get(0);
                        }
                        else if (schemeUUID.equals(XDSMetadataCore.XDSDOCUMENTENTRY_FORMATCODE_UUID)) { // Format Code
                            doc.formatCode = cl.getValue();
                            doc.formatCodeDisplayName = getValue(cl.getName());

                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();
                            doc.formatCodingScheme = (String) values.get(0);
                        }

                        // This is a separate if, outside the else-if chain. Each event code
                        // classification appends one item to each of three parallel lists, so
                        // index k of eventCodeList, eventCodeDisplayNameList and
                        // eventCodingSchemeList describes the same code. The single-valued codes
                        // above are plain assignments, so when one of them appears twice, the last
                        // classification read wins.
                        if (schemeUUID.equals(XDSMetadataCore.XDSDOCUMENTENTRY_EVENTCODELIST_UUID)) { // Event Code List (multiples values)
                            doc.eventCodeList.add(cl.getValue());
                            doc.eventCodeDisplayNameList.add(
                                    getValue(cl.getName()));
                            ArrayList values = (ArrayList) cl.getSlot(XDSMetadataCore.SLOT_CODINGSCHEME).getValues();
                            doc.eventCodingSchemeList.add(
                                    (String) values.get(0));
                        }
                    } // end for classifications

                    // patientSourceId
                    patientIn.initPatientSourceId(patientSourceId);

                    // patientSourceInfo
                    patientIn.initPatientSourceInfo(patientSourceInfoList);

                    doc.patient = patientIn;

                    doc.creationTime = getSlotValue(eo,
                                                    "creationTime");

                    // UUID dans le registre
                    doc.uuid = eo.getKey().getId();

                    // Because && binds tighter than ||, the test below reads as (idType "ADELI"
                    // and confidentiality code equal to hiddenCode and document author id
                    // different from this request's author id) or (idType "AQS" and
                    // confidentiality code equal to sensibleCode). Under "ADELI" the document's
                    // own author still gets the full metadata. Under "AQS" the document author is
                    // not looked at.
                    String hiddenCode = XDSMetadataCore.getInstance().CONFIDENTIALITY_CODE_HIDDEN;
                    String sensibleCode = XDSMetadataCore.getInstance().CONFIDENTIALITY_CODE_SENSIBLE;

                    /*
                     * masquage des métadonnées selon le type d'identifiant de
                     * l'auteur de la requête et le code de confidentialité
                     * du document
                     */
                    if ((getAuthor().getIdType().equals("ADELI")) &&
                        (doc.getConfidentialityCode().equals(hiddenCode)) &&
                        (!doc.getAuthor().getId().equals(this.getAuthor().
                            getId())) ||
                        (getAuthor().getIdType().equals("AQS")) &&
                        (doc.getConfidentialityCode().equals(
                                sensibleCode))) {
                        log.debug("Hiding metadata....");

                        // The masked entry starts from nothing, with no ExtrinsicObject. It keeps
                        // only the UUID, the confidentiality classification and code, type and
                        // class codes, creationTime, patient and uniqueId. Title and author are
                        // left empty.
                        XDSDocumentEntry docHidden = new XDSDocumentEntry(null);
                        docHidden.uuid = doc.uuid; // UUID
                        // The classification object is carried over so a later update of the
                        // confidentiality code can still reach it, as on the unmasked entry.
                        docHidden.classifConfidentiality = doc.classifConfidentiality;

                        docHidden.setConfidentialityCode(doc.getConfidentialityCode());
                        // Display name and coding scheme are taken from XDSMetadataCore's
                        // confidentiality settings, not from the classification read in the loop
                        // above.
                        docHidden.confidentialityCodeDisplayName = XDSMetadataCore.getInstance().getConfidentialityCodesInitializer().
                                                                   getCode(doc.getConfidentialityCode()).getName();
                        docHidden.
                                confidentialityCodingScheme =
                                XDSMetadataCore.getInstance().getConfidentialityCodingScheme();

                        docHidden.title = "";
                        docHidden.typeCode = doc.typeCode; // typeCode
                        docHidden.typeCodeDisplayName = doc.typeCodeDisplayName; // typeCodeDisplayName
                        docHidden.typeCodingScheme = doc.typeCodingScheme; // typeCodingScheme

                        docHidden.classCode = doc.classCode; // classCode
                        docHidden.classCodeDisplayName = doc.classCodeDisplayName; // classCodeDisplayName
                        docHidden.classCodingScheme = doc.classCodingScheme; // classCodeScheme

                        docHidden.creationTime = doc.creationTime; // CreationTime
                        docHidden.setAuthor(new XDSAuthor()); // Auteur
                        docHidden.setPatient(doc.getPatient());
                        docHidden.uniqueId = doc.uniqueId; // uniqueId

                        // From here on doc is the masked copy, so the debug lines below print an
                        // empty title and an empty author person.
                        doc = docHidden;
                    }

                    /* ajout du Document retourné à la liste des métadonnées */
                    toReturn.add(doc);

                    /* log des infos du document */
                    log.debug("Document " + i + " : ");
                    log.debug("     Titre : " + doc.title);
                    log.debug("     Auteur : " +
                              doc.author.getAuthorPerson());
                    log.debug("     Patient : " + doc.patient.getIdCX());
                    log.debug("     UUID : " + doc.uuid);
                }
            }
            catch (XDSJAXRException e) {
                // A failure while reading one entry aborts the whole call. The exception leaves
                // the method, and nothing read so far is returned or stored.
                String msg = "Document invalide - erreur XDS : " + e.getMessage();
                log.error("getXDSDocumentEntryList : " + msg);
                number = e.getNumber();
                // -1 means the XDSJAXRException carries no specific number. It is replaced by
                // XDSDOCUMENT_PARSE_EXCEPTION.
                number = (number == -1)
                         ? XDSException.XDSDOCUMENT_PARSE_EXCEPTION
                         : number;
                throw new XDSException(msg,
                                       e,
                                       number);
            }
            catch (JAXRException e) {
                String msg = "Document invalide - erreur JAXR : " + e.getMessage();
                log.error("getXDSDocumentEntryList : " + msg);
                throw new XDSException(msg,
                                       e,
                                       XDSException.JAXR_SQLQUERY_EXCEPTION);
            }
        }

        // Conservation du document metadata List ...
        setXDSDocumentEntryList(toReturn);

        // Reached only when every entry was read. The same list object was just stored in
        // m_XDSDocumentEntryList, replacing the result of any earlier call, including calls made
        // through getXDSDocumentEntryByUuid, getXDSDocumentEntryParent and
        // getXDSDocumentEntryByUniqueId.
        return toReturn;
    } // End getXDSDocumentEntryList()

    /**
     * Extrait value d'un slot ebRIM. Retourne toujours une valeur String :
     * la première valeur du slot, "" sinon.
     *
     * @param eo RegistryObject
     * @param slotName String
     * @throws JAXRException
     * @return String
     */
    private String getSlotValue(RegistryObject eo,
                                String slotName)
            throws JAXRException {
        // Returns only the first value. A missing slot or a slot with no values gives "", and
        // values ["a", "b"] give "a". Values must be Strings for the cast.
        String val = "";

        Slot slot = eo.getSlot(slotName);

        if (slot != null) {
            ArrayList svalues = (ArrayList) slot.getValues();

            if (!svalues.isEmpty()) {
                val = (String) svalues.get(0);
            }
        }

        return val;
    }

    /**
     * Extrait slot values d'un slot ebRIM.
     *
     * @param eo RegistryObject
     * @param slotName String
     * @throws JAXRException
     * @return ArrayList
     */
    private ArrayList getSlotValues(RegistryObject eo,
                                    String slotName)
            throws JAXRException {
        Slot slot = eo.getSlot(slotName);

        if (slot != null) {
            // Returns the slot's own values collection, which must be an ArrayList for the cast.
            return (ArrayList) slot.getValues();
        }
        else {
            // A fresh empty list, so callers can iterate without a null check.
            return new ArrayList();
        }
    }

    /**
     * Accès au code erreur retourné par XDS.
     *
     * @return code erreur retourné par XDS : 0 sinon ...
     */
    public int GetErrorNumber() {
        // Only the first recorded error counts. With none, the method returns
        // XDSException.NO_EXCEPTION.
        return (getFirstError() != null)
               ? getFirstError().getNumber()
               : XDSException.NO_EXCEPTION;
    }

    /**
     * Every document entry of the patient, whatever its codes, folder, submission set or author.
     */
    public List getXDSDocumentEntryList(XDSPatient patient) {
        return getXDSDocumentEntryListByCriteria(patient, "", "", "", "", "", "", null);
    }

    /**
     * The dates filter on the creationTime slot. A date IsXDSDatetime rejects is ignored.
     */
    public List getXDSDocumentEntryList(XDSPatient patient, String startTime, String endTime) {
        return getXDSDocumentEntryListByCriteria(patient, "", "", "", "", startTime, endTime, null);
    }

    /**
     * Filters on typeCode only. An empty or null typeCode returns all entries of the patient.
     */
    public List getXDSDocumentEntryListByType(XDSPatient patient, String typeCode) {
        return getXDSDocumentEntryListByCriteria(patient, typeCode, "", "", "", "", "", null);
    }

    public List getXDSDocumentEntryListByType(XDSPatient patient, String typeCode, String startTime, String endTime) {
        return getXDSDocumentEntryListByCriteria(patient, typeCode, "", "", "", startTime, endTime, null);
    }

    /**
     * Filters on one event code. An entry matches if any of its event codes equals it.
     */
    public List getXDSDocumentEntryListByEvent(XDSPatient patient, String eventCode) {
        return getXDSDocumentEntryListByCriteria(patient, "", eventCode, "", "", "", "", null);
    }

    public List getXDSDocumentEntryListByEvent(XDSPatient patient, String eventCode, String startTime, String endTime) {
        return getXDSDocumentEntryListByCriteria(patient, "", eventCode, "", "", startTime, endTime, null);
    }

    /**
     * Exécute une requête multi-critère sur le registre, sans critère
     * d'auteur.
     * <p>
     * Retourne l'ensemble des DocumentEntry remplissant les conditions :<br>
     * - Patient des documents recherchés correspond au patient demandé <br>
     * Pour chacun des éléments valués suivants, le document doit
     * correspondre : <br>
     * - typeCode du document
     * <br>
     * - eventCode du document
     * <br>
     * - UUID du classeur auquel associer les documents
     * <br>
     * - UUID de la soumission
     * <br>
     * - la date de création du document doit être postérieure à startTime
     * <br>
     * - la date de création du document doit être antérieure à endTime
     *
     * @param patient XDSPatient
     * @param typeCode String
     * @param eventCode String
     * @param folderUUID String
     * @param submissionSetUUID String
     * @param startTime String
     * @param endTime String
     * @return List des XDSDocumentEntry demandés
     */
    public List getXDSDocumentEntryListByCriteria(XDSPatient patient,
                                                  String typeCode,
                                                  String eventCode,
                                                  String folderUUID,
                                                  String submissionSetUUID,
                                                  String startTime,
                                                  String endTime) {
        // A null author means no author filter.
        return getXDSDocumentEntryListByCriteria(patient,
                                                 typeCode,
                                                 eventCode,
                                                 folderUUID,
                                                 submissionSetUUID,
                                                 startTime,
                                                 endTime,
                                                 null);
    }

    /**
     * Équivalent à
     * getXDSDocumentEntryListByCriteria(XDSPatient, String, String, String,
     * String, String, String).
     */
    public List getXDSDocEntryListByCriteria(XDSPatient patient,
                                             String typeCode,
                                             String eventCode,
                                             String folderUUID,
                                             String submissionSetUUID,
                                             String startTime,
                                             String endTime) {
        // Same behaviour, including the null return on error.
        return getXDSDocumentEntryListByCriteria(patient,
                                                 typeCode,
                                                 eventCode,
                                                 folderUUID,
                                                 submissionSetUUID,
                                                 startTime,
                                                 endTime);
    }

    /**
     * Exécute une requête multi-critère sur le registre.
     * <p>
     * Retourne l'ensemble des DocumentEntry remplissant les conditions : <br>
     * - Patient des documents recherchés correspond au patient demandé <br>
     * Pour chacun des éléments valués suivants, le document doit
     * correspondre : <br>
     * - typeCode du document <br>
     * - eventCode du document <br>
     * - UUID du classeur auquel associer les documents <br>
     * - UUID de la soumission <br>
     * - date de création du document postérieure à startTime <br>
     * - date de création du document antérieure à endTime <br>
     * - authorPerson : auteur des documents
     * <p>
     * La méthode contient la traduction de l'erreur d'accès au registre en
     * erreur XDS.
     *
     * @param patient XDSPatient
     * @param typeCode String
     * @param eventCode String
     * @param folderUUID String
     * @param submissionSetUUID String
     * @param startTime String
     * @param endTime String
     * @param author XDSAuthor
     * @return List renvoyée par la méthode, null en cas d'erreur
     */
    public List getXDSDocumentEntryListByCriteria(XDSPatient patient,
                                                  String typeCode,
                                                  String eventCode,
                                                  String folderUUID,
                                                  String submissionSetUUID,
                                                  String startTime,
                                                  String endTime,
                                                  XDSAuthor author) {
        // Every criterion except patient is optional. A null code or UUID becomes "", an empty one
        // adds no clause, and a date that IsXDSDatetime rejects is ignored. patient must not be
        // null, since getIdCX is called on it. On an XDSException the error is recorded and null
        // is returned, not an empty list.
        try {
            /* instanciation de la chaîne de requête */
            String SQLQuery = "";

            /* vérification des paramètres de filtrage */
            if (typeCode == null) {
                typeCode = "";
            }

            if (eventCode == null) {
                eventCode = "";
            }

            if (folderUUID == null) {
                folderUUID = "";
            }

            if (submissionSetUUID == null) {
                submissionSetUUID = "";
            }

            String authorPerson = "";

            // authorPerson is built as id^lastName, then ^firstName when a first name is set. For
            // example, id "42", last "NOM", first "PRENOM" gives "42^NOM^PRENOM". Only first
            // "PRENOM" gives "^PRENOM". All blank gives "", and then no author filter is added.
            if (author != null) {
                if ((author.id.trim().length() !=
                     0) |
                    (author.getLastName().trim().length() != 0)) {
                    authorPerson += author.id.trim() + "^" +
                                    author.getLastName().trim();
                }

                if ((author.getFirstName().trim().length() != 0)) {
                    authorPerson += "^" + author.getFirstName().trim();
                }
            }

            /* log des paramètres en entrée */
            log.debug("Appel de getXDSDocumentEntryListByCriteria : ");
            log.debug("  Patient : " + patient.getIdCX());
            log.debug("  typeCode : " + typeCode);
            log.debug("  eventCode : " + eventCode);
            log.debug("  folderUUID : " + folderUUID);
            log.debug("  submissionSetUUID : " + submissionSetUUID);
            log.debug("  startTime : " + startTime);
            log.debug("  endTime : " + endTime);
            log.debug("  authorPerson : " + authorPerson);

            /* vérification de la date */
            boolean checkedStart = Util.getInstance().IsXDSDatetime(startTime);
            boolean checkedEnd = Util.getInstance().IsXDSDatetime(endTime);

            /* contruction de la requête */
            /* table de départ */
            SQLQuery = "SELECT * FROM ExtrinsicObject eo, ExternalIdentifier ei ";

            // création ou non des slots ?
            if (checkedStart || checkedEnd) {
                // Slot dt is added to FROM only when a date is valid, and the dt.parent join below
                // uses the same test. The two must stay in step, or an unjoined Slot table
                // multiplies the rows.
                SQLQuery += ", Slot dt ";
            }

            // Slot auth is paired the same way with the auth joins below, both depending on
            // authorPerson being non-empty.
            if (authorPerson.length() != 0) {
                SQLQuery += ", Slot auth ";
            }

            /* select typeCode du document */
            SQLQuery += "WHERE ";

            // Each optional IN clause ends with "AND" because the patient clause is always
            // appended after it. With typeCode only, for example: "... WHERE eo.id IN ( SELECT
            // classifiedobject ... ) AND eo.id = ei.registryobject AND ...".
            if (typeCode.length() != 0) {
                SQLQuery += "eo.id IN ( " +

                            /* select classifiedobject */
                            "SELECT classifiedobject FROM classification cl " +
                            "WHERE cl.classificationscheme = '" +
                            XDSMetadataCore.XDSDOCUMENTENTRY_TYPECODE_UUID +
                            "' AND " +
                            "cl.noderepresentation = '" +
                            sqlEscape(typeCode) +
                            "' " +
                            ") AND ";
            }

            if (eventCode.length() != 0) {
                SQLQuery += "eo.id IN ( " +

                            /* select classifiedobject */
                            "SELECT classifiedobject FROM classification cl " +
                            "WHERE cl.classificationscheme = '" +
                            XDSMetadataCore.XDSDOCUMENTENTRY_EVENTCODELIST_UUID +
                            "' AND " +
                            "cl.noderepresentation = '" +
                            sqlEscape(eventCode) +
                            "' " +
                            ") AND ";
            }

            /* folderUUID : documents membres du classeur */
            if (folderUUID.length() != 0) {
                // Keeps documents whose id is the target of a HasMember association whose source
                // is the folder.
                SQLQuery += "eo.id IN ( " +

                            /* select targetobject */
                            "SELECT targetobject FROM association a " +
                            "WHERE a.associationType = '" +
                            XDSMetadataCore.ASSOCIATION_HASMEMBER_UUID +
                            "' AND " +
                            "a.sourceobject = '" +
                            sqlEscape(folderUUID) +
                            "' " +
                            ") AND ";
            }

            /* submissionSetUUID */
            // même requête
            if (submissionSetUUID.length() != 0) {
                // Same association test with the submission set as source. When both UUIDs are
                // given, a document must belong to both.
                SQLQuery += "eo.id IN ( " +

                            /* select targetobject */
                            "SELECT targetobject FROM association a " +
                            "WHERE a.associationType = '" +
                            XDSMetadataCore.ASSOCIATION_HASMEMBER_UUID +
                            "' AND " +
                            "a.sourceobject = '" +
                            sqlEscape(submissionSetUUID) +
                            "' " +
                            ") AND ";
            }

            // This part is always present: an external identifier with the document patient id
            // scheme whose value equals patient.getIdCX(), and status equal to
            // EXTRINSICOBJECT_STATUS_APPROVED.
            SQLQuery += "eo.id = ei.registryobject AND " +
                        "ei.identificationScheme='" +
                        XDSMetadataCore.XDSDOCUMENTENTRY_PATIENTID_UUID +
                        "' AND " +
                        "ei.value='" +
                        sqlEscape(patient.getIdCX()) +
                        "' AND " +
                        "eo.status = '" +
                        XDSMetadataCore.EXTRINSICOBJECT_STATUS_APPROVED +
                        "' ";

            /* si une des dates est précisée, on se base sur le slot ebRIM.creationTime */
            if (checkedStart || checkedEnd) {
                // The date filter for documents works on the creationTime slot.
                SQLQuery += " AND dt.parent=eo.id";
                SQLQuery += " AND dt.name_='creationTime'";
            }

            // authorPerson empty string by default when not filled
            if (authorPerson != "") {
                SQLQuery += " AND auth.parent=eo.id";
                SQLQuery += " AND auth.name_='authorPerson'";
            }

            /* on ajoute les conditions de date si précisées */
            if (checkedStart) {
                // Bounds are strict, so a creationTime equal to startTime or endTime is left out.
                // Dates are inserted as given; only values accepted by IsXDSDatetime reach this
                // point.
                SQLQuery += " AND dt.value > '" + startTime + "'";
            }

            if (checkedEnd) {
                SQLQuery += " AND dt.value < '" + endTime + "'";
            }

            if (authorPerson.length() != 0) {
                // LIKE with % on both sides matches authorPerson anywhere in the slot value, so
                // "42^NOM" also matches "42^NOM^PRENOM".
                SQLQuery += " AND auth.value like '%" + sqlEscape(authorPerson) + "%'";
            }

            /* récupération des XDSDocuments via la méthode utilitaire associée */
            return getXDSDocumentEntryList(SQLQuery);
        }
        catch (XDSException e) {
            log.error(e.getMessage(),
                      e);
            addError(e);
        }

        // Callers must test for null here: an error gives null, not an empty list.
        return null;
    }

    /**
     * Recherche sur le registre l'UUID d'un document XDS, sans les
     * informations du patient.
     *
     * @param uniqueId String
     * @param source XDSDocumentSource
     * @return XDSDocumentEntry renvoyé par la méthode
     */
    public XDSDocumentEntry getXDSDocumentEntryUUID(String uniqueId,
                                                    XDSDocumentSource source) {
        return getXDSDocumentEntryUUID(uniqueId,
                                       source,
                                       null);
    }

    /**
     * Recherche sur le registre l'UUID d'un document XDS. Si le parametre
     * patient est null, effectue une recherche sans les informations du
     * patient.
     *
     * @param uniqueId String
     * @param source XDSDocumentSource
     * @param patient XDSPatient
     * @return XDSDocumentEntry renvoyé par la méthode
     */
    public XDSDocumentEntry getXDSDocumentEntryUUID(String uniqueId,
                                                    XDSDocumentSource source,
                                                    XDSPatient patient) {
        return getXDSDocumentEntryByUniqueId(uniqueId,
                                             source,
                                             patient);
    }

    /**
     * Recherche sur le registre l'UUID d'un document XDS. Si le parametre
     * patient est null, effectue une recherche sans les informations du
     * patient.
     * <p>
     * La méthode gère la recherche avec ou sans les spécificités françaises.
     *
     * @param uniqueId String
     * @param source XDSDocumentSource
     * @param patient XDSPatient
     * @return XDSDocumentEntry renvoyé par la méthode
     */
    public XDSDocumentEntry getXDSDocumentEntryByUniqueId(String uniqueId,
                                                          XDSDocumentSource source,
                                                          XDSPatient patient) {
        String uniqueIdUID;

        if (XDSMetadataCore.XDSFRENCH_SPECIFICITIES_ENABLE) {
            // source: cas des spécificités françaises ==> entre HD et OID
            uniqueIdUID = XDSDocumentSource.get_HD_OID(source.OID) + "^" +
                          uniqueId;
        }
        else {
            // source: cas non France
            uniqueIdUID = source.getAssigningAutorityOID() + "." + uniqueId;
        }

        // uniqueId is only checked for being non-empty. Matching is done on the full uniqueIdUID.
        return getXDSDocumentEntryByUniqueId(uniqueId,
                                             uniqueIdUID,
                                             patient);
    }

    /**
     * Retrieve master metadata from metadata id.
     *
     * @param uuid: Identifier of the DocumentEntry (metadata).
     * @param statuses: Document status.
     * @return Master metadata of the document
     * @throws XDSException
     */
    public XDSDocumentEntry getXDSDocumentEntryByUuid(String uuid,
                                                      String[] statuses)
            throws XDSException {
        // A null or empty statuses array gives null and no status filter. {"A", "B"} gives "'A',
        // 'B'".
        String sqlStatuses = sqlFormat(statuses);
        log.debug("getXDSDocumentEntryByUuid(" + uuid + ", [" + sqlStatuses +
                  "])");
        String SQLQuery = "SELECT * FROM ExtrinsicObject eo WHERE eo.id = '" +
                          sqlEscape(uuid) + "' ";
        if (sqlStatuses != null) {
            SQLQuery += "AND eo.status in (" + sqlStatuses + ") ";
        }
        List docEntryList = getXDSDocumentEntryList(SQLQuery);

        // Zero matches or several matches both throw. This method lets XDSException reach the
        // caller instead of recording it.
        if (docEntryList.size() != 1) {
            throw new XDSException("uuid inconnu dans le registre : " + uuid);
        }
        else {
            XDSDocumentEntry toReturn = (XDSDocumentEntry) docEntryList.get(0);
            log.debug("return " + toReturn.uuid);
            return toReturn;
        }
    }

    /**
     * Recherche le document cible d'une association du type donné dont la
     * source est le document d'UUID indiqué.
     *
     * @param uuid UUID du document source de l'association
     * @param parentRelationShip type de l'association
     * @return le document trouvé, null si aucun
     * @throws XDSException si plusieurs documents sont trouvés
     */
    public XDSDocumentEntry getXDSDocumentEntryParent(String uuid,
                                                      String parentRelationShip)
            throws XDSException {
        log.debug("getXDSDocumentEntryParent(" + uuid + ")");
        String SQLQuery =
                "SELECT * FROM ExtrinsicObject eo, Association assoc " +
                "WHERE eo.id = assoc.targetobject and assoc.sourceobject = '" +
                sqlEscape(uuid) + "' " +
                "and assoc.associationtype = '" + sqlEscape(parentRelationShip) + "' ";
        List docEntryList = getXDSDocumentEntryList(SQLQuery);
        // No target gives null. More than one target throws an XDSException.
        if (docEntryList.size() == 0) {
            return null;
        }
        else if (docEntryList.size() != 1) {
            throw new XDSException("uuid inconnu dans le registre : " + uuid);
        }
        else {
            XDSDocumentEntry toReturn = (XDSDocumentEntry) docEntryList.get(0);
            log.debug("return " + toReturn.uuid);
            return toReturn;
        }
    }

    /**
     * Formate une liste de valeurs pour une clause SQL IN : 'a', 'b', ...
     *
     * @param sqlValues valeurs à formater
     * @return la liste formatée, null si aucune valeur
     */
    private String sqlFormat(String[] sqlValues) {
        if (sqlValues == null || sqlValues.length == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        // Every value except the last is followed by ", ", so the output has no trailing
        // separator.
        for (int i = 0; i < sqlValues.length - 1; i++) {
            buffer.append("'").append(sqlEscape(sqlValues[i])).append("'");
            buffer.append(", ");
        }
        buffer.append("'").append(sqlEscape(sqlValues[sqlValues.length - 1])).append("'");
        return new String(buffer);
    }

    /**
     * Double les apostrophes d'une valeur insérée entre quotes dans une
     * requête SQL.
     *
     * @param value valeur à protéger
     * @return la valeur protégée, null si la valeur est null
     */
    private static String sqlEscape(String value) {
        // Doubles each apostrophe so the value stays inside its quoted literal. For example,
        // l'unité becomes l''unité. A null value stays null.
        return (value != null)
               ? value.replace("'", "''")
               : null;
    }

    /**
     * Recherche sur le registre le document XDS approuvé d'uniqueId UID
     * donné, éventuellement restreint au patient indiqué.
     *
     * @param uniqueId
     * @param uniqueIdUID
     * @param patient
     * @return le document trouvé, null en cas d'erreur
     */
    public XDSDocumentEntry getXDSDocumentEntryByUniqueId(String uniqueId,
                                                          String uniqueIdUID,
                                                          XDSPatient patient) {
        try {
            // A null or empty uniqueId is rejected before any query is sent.
            if ((uniqueId == null) || (uniqueId.length() == 0)) {
                throw new XDSException("L'uniqueId du document XDS ne peut être indéterminé : " +
                                       uniqueId);
            }

            /* contruction de la requête */
            String SQLQuery = "SELECT * FROM ExtrinsicObject eo";
            SQLQuery += ", externalIdentifier eiDocEntry";
            // The second external identifier table is joined only when a patient is given,
            // together with the patient clause below.
            SQLQuery += (patient != null)
                        ? ", externalIdentifier ei"
                        : "";
            // The document's unique id identifier must equal uniqueIdUID exactly, and the status
            // must equal EXTRINSICOBJECT_STATUS_APPROVED.
            SQLQuery += " WHERE eo.id = eiDocEntry.registryobject AND " +
                        "eiDocEntry.identificationScheme='" +
                        XDSMetadataCore.XDSDOCUMENTENTRY_UNIQUEID_UUID +
                        "' AND " +
                        "eiDocEntry.value='" +
                        sqlEscape(uniqueIdUID) +
                        "' AND " +
                        "eo.status = '" +
                        XDSMetadataCore.EXTRINSICOBJECT_STATUS_APPROVED + "' ";

            // critère patient seulement s'il est précisé
            if (patient != null) {
                SQLQuery += " AND eo.id = ei.registryobject AND " +
                            "ei.identificationScheme='" +
                            XDSMetadataCore.XDSDOCUMENTENTRY_PATIENTID_UUID +
                            "' AND " +
                            "ei.value='" +
                            sqlEscape(patient.getIdCX()) + "' ";
            }

            /* récupération des XDSDocuments via la méthode utilitaire associée */
            List docEntryList = getXDSDocumentEntryList(SQLQuery);

            // retour s'il y a 1 et 1 seul document
            if (docEntryList.size() != 1) {
                // Exactly one document must match. Zero or several matches are recorded as an
                // error, and null is returned.
                throw new XDSException(
                        "Nombre de documents parents dans le registre invalides" +
                        docEntryList.size());
            }
            else {
                XDSDocumentEntry parentDoc = (XDSDocumentEntry) docEntryList.
                                             get(0);
                log.debug("UUID du Document Parent " + parentDoc.uuid);
                return parentDoc;
            }
        }
        catch (XDSException xex) {
            log.error(xex.getMessage(),
                      xex);
            addError(xex);
        }

        return null;
    }

    /**
     * Accesseur en écriture de l'attribut XDSDocumentEntryList.
     *
     * @param docEntryList
     */
    private void setXDSDocumentEntryList(List docEntryList) {
        // Keeps the given list object as is, without copying.
        m_XDSDocumentEntryList = docEntryList;
    }
}
