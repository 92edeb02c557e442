package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.apiXds.ebxmlrr.EbxmlClientCallFacade;
import com.raltafen.apiXds.ebxmlrr.ExtrinsicObjectFactory;
import com.raltafen.apiXds.util.HTTPKeystoreInitializer;
import com.raltafen.apiXds.util.HTTPProxyInitializer;
import com.raltafen.xml.registry.ebxml.exception.XDSJAXRException;
import com.sun.xml.registry.ebxml.BulkResponseImpl;
import com.sun.xml.registry.ebxml.BusinessLifeCycleManagerImpl;
import com.sun.xml.registry.ebxml.RegistryServiceImpl;
import com.sun.xml.registry.ebxml.infomodel.AssociationImpl;
import com.sun.xml.registry.ebxml.infomodel.ClassificationImpl;
import com.sun.xml.registry.ebxml.infomodel.ClassificationSchemeImpl;
import com.sun.xml.registry.ebxml.infomodel.ConceptImpl;
import com.sun.xml.registry.ebxml.infomodel.ExtrinsicObjectImpl;
import com.sun.xml.registry.ebxml.infomodel.InternationalStringImpl;
import com.sun.xml.registry.ebxml.infomodel.KeyImpl;
import com.sun.xml.registry.ebxml.infomodel.RegistryObjectImpl;
import com.sun.xml.registry.ebxml.infomodel.RegistryPackageImpl;
import com.sun.xml.registry.ebxml.infomodel.SlotImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.registry.JAXRException;
import javax.xml.registry.JAXRResponse;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.RegistryPackage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasis.ebxml.registry.bindings.rim.ObjectRef;

/**
 * Cette classe repr&eacute;sente une requ&ecirc;te de 
 * soumission de documents au repository XDS.<br>	
 * Un tel objet doit :
 * <ul>
 * 	<li>&ecirc;tre cr&eacute;&eacute; avec l'URL d'acc&egrave;s au registre, et les informations liées au proxy si besoin,</li>
 *  <li>&ecirc;tre d&eacute;fini avec une enveloppe de soumission : un objet {@link XDSSubmissionSet}</li> 
 *  <li>contenir au moins un objet {@link XDSDocument} reli&eacute; &agrave; un objet {@link XDSDocumentEntry}.</li>
 * </ul>
 *
 */
public class XDSSubmissionRequest extends XDSRequestAbs {

    private Log log = LogFactory.getLog(this.getClass());

    /**
     * La soumission comportant les documents à soumettre au registre.
     */
    private XDSSubmissionSet submissionSet;

    /**
     * Permet de récupèrer les informations fournies par le registre 
     * après la soumission des données.
     */
    private BulkResponseImpl response;

    /**
     * Constructeur vide.
     *  
     */
    public XDSSubmissionRequest() {
    }

    /**
     * Constructeur.
     * <p>Cr&eacute;e un objet requ&ecirc;te avec l'URL du registre.</p>
     * @param URLRegistre l'URL du registre.
     */
    public XDSSubmissionRequest(final String URLRegistre) {
        this();
        // An invalid URL is recorded as an error, not thrown, so the object is still built.
        try {
            setRegistryURL(URLRegistre);
        } catch (XDSException e) {
            log.error(e.getMessage(), e);
            addError(e);
        }
    }

    /**
     * 	Constructeur (pour HTTP proxy).<br />
     * 	 Cr&eacute;e un objet requ&ecirc;te avec l'URL du registre et/ou des informations
     * 	 relatives à un proxy.
     * @param URLRegistre L'URL du Registre
     * @param proxyHost Le Host du proxy
     * @param proxyPort La Port du proxy
     * @param httpsProxyHost Le Host du proxy HTTPS
     * @param httpsProxyPort La Port du proxy HTTPS
     */
    public XDSSubmissionRequest(final String URLRegistre, final String proxyHost, final String proxyPort,
            final String httpsProxyHost, final String httpsProxyPort) {

        // The URL is set first. Proxy setup runs even if that failed, and each failure adds its
        // own error.
        this(URLRegistre);
        try {
            HTTPProxyInitializer.getInstance().init(proxyHost, proxyPort, httpsProxyHost, httpsProxyPort);
        } catch (XDSException e) {
            log.error(e.getMessage(), e);
            addError(e);
        }
    }

    /**
     * 	Constructeur.<br />
     * 	 Cr&eacute;e un objet requ&ecirc;te avec l'URL du registre et/ou des informations
     * 	 relatives à un proxy et à un truststore.
     * @param URLRegistre L'URL du Registre
     * @param proxyHost Le Host du proxy
     * @param proxyPort La Port du proxy
     * @param httpsProxyHost Le Host du proxy HTTPS
     * @param httpsProxyPort La Port du proxy HTTPS
     * @param trustStore Le truststore
     * @param trustStorePassword Le mot de passe du truststore
     */

    public XDSSubmissionRequest(final String URLRegistre, final String proxyHost, final String proxyPort,
            final String httpsProxyHost, final String httpsProxyPort, final String trustStore,
            final String trustStorePassword) {
        this(URLRegistre, proxyHost, proxyPort, httpsProxyHost, httpsProxyPort);

        try {
            // Truststore setup runs after the URL and proxy steps whatever their outcome, and its
            // failure is recorded separately.
            HTTPKeystoreInitializer.getInstance().init(trustStore, trustStorePassword);
        } catch (XDSException e) {
            log.error(e.getMessage(), e);
            addError(e);
        }
    }

    /**
     * Retourne l'objet qui représente l'enveloppe de soumission faisant partie
     * de l'objet pour la soumission.
     * @return l'objet qui représente l'enveloppe de soumission faisant partie
     * de l'objet pour la soumission.
     */
    private XDSSubmissionSet getSubmissionSet() {
        log.debug("Le submission set est : " + submissionSet);
        return submissionSet;
    }

    /**
     * Verifie si l'objet pour la requete a été correctremment créé et renseigné.
     * @return vrai si l'objet pour la requete a été correctremment créé et renseigné.
     * @throws XDSException si aucune enveloppe n'est définie ou si elle est vide
     */
    private boolean checkSubmissionSet() throws XDSException {

        if (getSubmissionSet() == null) {
            throw new XDSException(XDSException.NO_XDSSUBMISSIONSET_SPECIFY_EXCEPTION_MSG, XDSException.NO_XDSSUBMISSIONSET_SPECIFY_EXCEPTION);
        }

        if (getSubmissionSet().isEmpty()) {
            throw new XDSException("Aucun document, ni enveloppe de soumission, "
                    + "spécifié avant la soumission", XDSException.NO_XDSCONTENT_SPECIFY_EXCEPTION);
        }

        return true;
    }

    /** Cette fonction récupère la réponse à une soumission.
     * 
     * @return La réponse du registre
     */
    public BulkResponseImpl getResponse() {
        return response;
    }

    /**
     * Envoi une requête d'insertion dans le registre.<br>
     * Cette méthode doit &ecirc;tre appel&eacute;e lorsque :
     * <ul><li>l'objet XDSSubmissionRequest a &eacute;t&eacute; cr&eacute;&eacute; et</li>
     * <li> les objets n&eacute;cessaires &agrave; la requ&ecirc;te ont &eacute;t&eacute; d&eacute;finis.</li></ul>
     * 
     * @return Un entier différent de zero en cas d'erreur.<br> 
     */
    public int send() {

        log.debug("Début de soumission vers le registre");

        // Les objets à soumettre au registre
        List registryObjects = new ArrayList();

        try {
            // Fails before any connection is made when no set, or an empty set, has been supplied.
            checkSubmissionSet();

            // This also runs the author check. The cast requires the registry service to return
            // the ebXML implementation.
            BusinessLifeCycleManagerImpl lcm = (BusinessLifeCycleManagerImpl) getLifeCycleManager();

            //
            // 1. Préparation de la Requete : enveloppe et document
            //
            
            // --- Enveloppe de soumission

            log.debug("Obtention du registryPackage");
            RegistryPackage submissionSetRegPackage = getSubmissionSet().getRegistryPackage(lcm);
            log.debug("Ajout du Submission Set");
            // The submission set package is added first, and every hasMember association built
            // below uses it as source.
            registryObjects.add(submissionSetRegPackage);

            // Analyse des dossiers avant la suite de l'analyse du submission set,
            // ... pour remplir la Map

            log.debug("Analyse du SubmissionSet");
            // Folders become packages before any document entry is read, because an entry pointing
            // at a folder without a UUID looks up that folder's package here. The map keys on
            // XDSFolder, so the lookup relies on XDSFolder's equals and hashCode, which means
            // identity unless they are overridden.
            Map newlyCreatedFolderMap = new HashMap();
            Iterator it = getSubmissionSet().folderList.iterator();
            while (it.hasNext()) {

                XDSFolder folder = (XDSFolder) it.next();

                log.debug("Analyse du Folder " + folder.uniqueId_UID);

                RegistryPackage rf = folder.getRegistryPackage(lcm);

                // Ajout à la requete
                registryObjects.add(rf);

                // Ajout à la Map
                newlyCreatedFolderMap.put(folder, rf);

                //
                // Ajout de la liaison registryPackage submissionSet -> registryPackage Folder
                //
                Association association = createAssociation(lcm, rf, submissionSetRegPackage,
                        XDSMetadataCore.ASSOCIATION_HASMEMBER_UUID);
                registryObjects.add(association);
            }

            try {
                // --- Insertion des documentEntry associés par référence

                for (int i = 0; i < getSubmissionSet().referencedDocumentEntryList.size(); i++) {
                    XDSDocumentEntry xdsDocument = (XDSDocumentEntry) getSubmissionSet().referencedDocumentEntryList
                            .get(i);

                    try {
                        // --- 1er Cas : document par référence
                        // -- Création d'un ExtrinsicObject identifié par son UUID

                        ExtrinsicObject eo = new ExtrinsicObjectImpl(lcm);
                        Key key = new KeyImpl(lcm);
                        key.setId(xdsDocument.uuid);
                        eo.setKey(key);

                        // Le document existe déjà dans le registre : ni nouveau ni modifié,
                        // il est placé dans le cache des objets du service
                        RegistryObjectImpl ro = (RegistryObjectImpl) eo;
                        ro.setModified(false);
                        ro.setNew(false);
                        ((RegistryServiceImpl) getRegistryService()).getObjectCache().putRegistryObject(ro);

                        // Unlike the parent and folder stubs below, this key-only stub is also
                        // placed in the service's object cache.
                        registryObjects.add(eo);

                        log.debug("Analyse du DocumentEntry par référence " + xdsDocument.getUniqueIdUID());

                        // Ajout de la liaison registryPackage submissionSet -> extrinsicObject

                        Association association = createAssociation(lcm, eo, submissionSetRegPackage,
                                XDSMetadataCore.ASSOCIATION_HASMEMBER_UUID);
                        RegistryObjectImpl ro_as = (RegistryObjectImpl) association;

                        // L'association est à créer dans le registre
                        ro_as.setModified(true);
                        ro_as.setNew(true);

                        registryObjects.add(association);

                    } catch (XDSJAXRException e) {
                        throw new XDSException("Erreur lors de la génération du document XDS au format ebXml "
                                + e.getMessage(), e, e.getNumber());
                    } catch (JAXRException e) {
                        throw new XDSException("Erreur lors de la génération du document XDS au format ebXml "
                                + e.getMessage(), e, XDSException.XDSDOCUMENT_PARSE_EXCEPTION);
                    }
                }

                // --- Insertion des documentEntry associés

                it = getSubmissionSet().documentEntryList.iterator();

                while (it.hasNext()) {

                    XDSDocumentEntry xdsDocument = (XDSDocumentEntry) it.next();

                    try {
                        // --- Création de l'extrinsicObject correspondant au document

                        ExtrinsicObject eo = null;

                        try {

                            eo = (new ExtrinsicObjectFactory(lcm)).createExtrinsicObject(xdsDocument);

                            // The registry key generated for the entry is written back into the
                            // document entry. Any code holding this entry, including a child that
                            // names it as parentDocument, then reads the generated id.
                            xdsDocument.uuid = eo.getKey().getId();

                            // Ajout à la requete
                            registryObjects.add(eo);

                            log.debug("Analyse du DocumentEntry " + xdsDocument.getUniqueIdUID());

                            // --- Relation de parenté du document

                            if (xdsDocument.parentDocumentRelationship.length() != 0) {

                                // --- Creation du pointeur vers le document parent

                                ObjectRef ref = new ObjectRef();
                                // The parent is referenced only by uuid, so parentDocument must
                                // already hold the parent's registry id when this entry is
                                // processed. An empty relationship string means no parent; the
                                // field must not be null.
                                ref.setId(xdsDocument.parentDocument.uuid);
                                registryObjects.add(ref);

                                ExtrinsicObject eo_p = new ExtrinsicObjectImpl(lcm);
                                Key key = new KeyImpl(lcm);
                                key.setId(ref.getId());
                                eo_p.setKey(key);

                                // Le document parent existe déjà dans le registre : ni nouveau ni modifié
                                RegistryObjectImpl ro = (RegistryObjectImpl) eo_p;
                                // The stub parent gets an empty association set and is flagged
                                // unchanged, so only its key is carried into the request.
                                ro.setAssociations(new HashSet());
                                ro.setModified(false);
                                ro.setNew(false);

                                //---- Creation de l'association vers le document parent

                                Association as = addParentAssociation(lcm, eo, eo_p,
                                        xdsDocument.parentDocumentRelationship);

                                // L'association est à créer dans le registre
                                RegistryObjectImpl ro_as = (RegistryObjectImpl) as;
                                ro_as.setModified(true);
                                ro_as.setNew(true);

                                // Ajout de la liaison document -> document parent
                                registryObjects.add(as);

                                log.debug("Analyse du Document Parent " + xdsDocument.parentDocumentId_UID);
                            }

                            // --- Ajout des liaisons document -> folder

                            if (xdsDocument.folderList.size() != 0) {

                                RegistryPackage rp_e = null;

                                for (int j = 0; j < xdsDocument.folderList.size(); j++) {

                                    XDSFolder aFolder = (XDSFolder) xdsDocument.folderList.get(j);

                                    String folderUUID = aFolder.getUUID();

                                    // -- Si le dossier est un pointeur existant, il suffit d'ajouter
                                    // un pointeur pour y référencer

                                    if (folderUUID.length() != 0) {

                                        ObjectRef ref = new ObjectRef();
                                        ref.setId(aFolder.getUUID());
                                        registryObjects.add(ref);

                                        rp_e = new RegistryPackageImpl(lcm);
                                        Key key = new KeyImpl(lcm);
                                        key.setId(ref.getId());
                                        rp_e.setKey(key);

                                        // Le dossier existe déjà dans le registre : ni nouveau ni modifié
                                        RegistryObjectImpl ro = (RegistryObjectImpl) rp_e;
                                        ro.setAssociations(new HashSet());
                                        ro.setModified(false);
                                        ro.setNew(false);
                                    }
                                    else {
                                        // -- Si le dossier est un dossier nouveau dans cette
                                        // enveloppe de soumission, il a déjà été créé et ajouté 
                                        // à la requête. Tout ce qu'il faut faire ici c'est créer 
                                        // une association.

                                        rp_e = (RegistryPackage) newlyCreatedFolderMap.get(aFolder);
                                    }

                                    // Source is the folder package and target is the document.
                                    // createAssociation also adds the submission-set status slot.
                                    Association as = createAssociation(lcm, eo, rp_e,
                                            XDSMetadataCore.ASSOCIATION_HASMEMBER_UUID);

                                    // L'association est à créer dans le registre
                                    RegistryObjectImpl ro_as = (RegistryObjectImpl) as;
                                    ro_as.setModified(true);
                                    ro_as.setNew(true);

                                    // Ajout de la liaison document -> folder
                                    registryObjects.add(as);

                                    log.debug("Analyse du folder associe ");
                                }
                            }

                        } catch (IOException e) {
                            throw new XDSException("Erreur lors du chargement du fichier "
                                    + "associé au XDSDocumentEntry " + e.getMessage(), e, XDSException.XDSDOCUMENT_FILE_EXCEPTION);
                        } catch (XDSJAXRException e) {
                            log.debug(e.getMessage(), e);
                            throw new XDSException("Erreur lors du chargement du fichier associé au "
                                    + "XDSDocumentEntry " + e.getMessage(), e, e.getNumber());
                        }

                        // --- Ajout de la liaison registryPackage submissionSet -> extrinsicObjet

                        Association association = createAssociation(lcm, eo, submissionSetRegPackage,
                                XDSMetadataCore.ASSOCIATION_HASMEMBER_UUID);
                        RegistryObjectImpl ro_as = (RegistryObjectImpl) association;

                        // L'association est à créer dans le registre
                        ro_as.setModified(true);
                        ro_as.setNew(true);

                        registryObjects.add(association);

                    } catch (XDSJAXRException e) {
                        throw new XDSException("Erreur lors de la génération du document XDS au format ebXml "
                                + e.getMessage(), e, XDSException.XDSDOCUMENT_FILE_EXCEPTION);
                    } catch (JAXRException e) {
                        throw new XDSException("Erreur lors de la génération du document XDS au format ebXml "
                                + e.getMessage(), e, XDSException.XDSDOCUMENT_PARSE_EXCEPTION);
                    }
                } // fin de while(it.hasNext())

                //
                // 2. Envoi de la requete
                //
                log.debug("Soumission de la requête d'insertion");
                // The response is kept for getResponse even when its status is failure.
                this.response = (BulkResponseImpl) (new EbxmlClientCallFacade().saveObjects(lcm, registryObjects));

                //
                // 3. Traitement de la Réponse
                //                
                log.debug("Status de la soumission : " + response.getStatus());
                if (response.getStatus() == JAXRResponse.STATUS_FAILURE) {
                    // When the registry reports failure without exceptions, the cause is a default
                    // XDSException. Otherwise only the first exception's message is kept, and the
                    // number is always SUBMISSION_EXCEPTION.
                    Throwable cause = new XDSException();
                    log.debug("Echec de la requête d'interrogation ");
                    Collection listError = response.getExceptions();
                    if (listError != null && !listError.isEmpty()) {
                        cause = (Throwable) listError.iterator().next();
                    }
                    throw new XDSException(cause.getMessage(), cause, XDSException.SUBMISSION_EXCEPTION);
                }
                else {
                    log.debug("---- Succes de la requête d'insertion.");
                    log.debug("---------------------------------------");
                    return XDSException.NO_EXCEPTION;
                }
            } catch (XDSJAXRException e) {
                // The nested catches turn every failure into a numbered XDSException:
                // XDSJAXRException keeps its own number, other JAXR errors get
                // OTHER_JAXR_EXCEPTION, and anything else gets GENERIC_EXCEPTION. An XDSException
                // passes through unchanged.
                throw new XDSException(e.getMessage(), e, e.getNumber());
            } catch (JAXRException e) {
                throw new XDSException(e.getMessage(), e, XDSException.OTHER_JAXR_EXCEPTION);
            } catch (XDSException e) {
                throw e;
            } catch (Exception e) {
                throw new XDSException(e.getMessage(), e, XDSException.GENERIC_EXCEPTION);
            }
        } catch (XDSException xex) {
            // Every XDSException ends here: it is recorded in the error list and its number is
            // returned, so send does not throw it. Success returns NO_EXCEPTION.
            addError(xex);
            log.error("XDSSubmissionRequest.send : " + xex.getMessage(), xex);
            return xex.getNumber();
        }
    }

    /**
     * Met à jour le code de confidentialité d'un document donné.
     * Cette méthode doit être appelée pour un document figurant sur le registre.
     * Le libellé et le coding scheme ne sont pas utilisés.
     * 
     *  @param docEntry le XDSDocumentEntry à modifier
     *  @param confidentialityCode le nouveau code de confidentialité
     *  @param confidentialityCodeDisplayName le libellé du code (non utilisé)
     *  @param confidentialityCodingScheme le coding scheme du code (non utilisé)
     *  @param author l'auteur de la mise à jour
     *  @return 0 si OK, sinon le code de l'erreur rencontrée
     */
    public int updateConfidentialityCode(XDSDocumentEntry docEntry, String confidentialityCode,
            String confidentialityCodeDisplayName, String confidentialityCodingScheme, XDSAuthor author) {

        // The display name and coding scheme are dropped here.
        return updateConfidentialityCode(docEntry, confidentialityCode, author);
    }

    /**
     * Ajoute une enveloppe de soumission, {@link XDSSubmissionSet},
     * à l'objet pour la soumission au registre XDS. On ne pourra ajouter
     * qu'une seule enveloppe, l'ajout d'une deuxième enveloppe
     * est refusé en erreur.
     * 
     * @param submissionSet objet représentant l'enveloppe de soumission
     * @return 0 si l'enveloppe de soumission a été correctement ajoutée, sinon le code de l'erreur
     */
    public int setSubmissionSet(XDSSubmissionSet submissionSet) {

        try {
            log.debug("Association d'un SubmissionSet à la requête d'insertion ");
            // Only one set per request: a second call returns ONLY_ONE_XDSSUBMISSIONSET_EXCEPTION
            // and keeps the first set.
            if (getSubmissionSet() != null) {
                throw new XDSException(XDSException.ONLY_ONE_XDSSUBMISSIONSET_EXCEPTION_MSG,
                        XDSException.ONLY_ONE_XDSSUBMISSIONSET_EXCEPTION);
            }
            else {
                this.submissionSet = submissionSet;
                // The request's author comes from the set. It must have non-empty names by the
                // time send runs, since the registry lookup checks it.
                setAuthor(submissionSet.getAuthor());
                return XDSException.NO_EXCEPTION;
            }
        } catch (XDSException xex) {
            log.error(xex.getMessage(), xex);
            addError(xex);
            return xex.getNumber();
        }
    }

    public int addXDSSubmissionSet(XDSSubmissionSet submissionSet) {
        return setSubmissionSet(submissionSet);
    }

    public int updateConfidentialityCode(XDSDocumentEntry docEntry, String confidentialityCode, XDSAuthor author) {

        // The update runs as a separate request on the same registry URL with the given author.
        // Only its first error is copied here, and its return code is passed through unchanged.
        XDSUpdateRequest updateRequest = new XDSUpdateRequest(getRegistryUrl(), author);

        int toReturn = updateRequest.updateConfidentialityCode(docEntry, confidentialityCode);

        if (updateRequest.getAllErrors().size() > 0) {
            addError(updateRequest.getFirstError());
        }

        return toReturn;
    }

    public String getErrorDetail() {

        return getErrorMessage();
    }

    //
    // Mets un ExternalIdentifier dans un objet RegistryPackage
    //
    protected static RegistryPackage addExternalIdentifier(BusinessLifeCycleManagerImpl lcm, RegistryPackage rp,
            String name, String value, String type_UUID) throws JAXRException {

        // Création d'un identificationScheme qui n'existe pas encore dans le registre
        // mais qui existe dans le triplet (name, value, scheme)

        Key key = new KeyImpl(lcm);
        key.setId(type_UUID);

        ClassificationScheme scheme = new ClassificationSchemeImpl(lcm);
        scheme.setKey(key);

        // Création de l'object externalIdentifier

        ExternalIdentifier ei = lcm.createExternalIdentifier(scheme, name, value);

        // The scheme is a key-only stub built from type_UUID. Flagging it unchanged marks it as
        // existing, so only the identifier itself is new.
        RegistryObjectImpl ro = (RegistryObjectImpl) ei.getIdentificationScheme();
        ro.setModified(false);
        ro.setNew(false);

        // Ajout de l'externalIdentifier

        rp.addExternalIdentifier(ei);

        return rp;
    }

    //
    // Mets un ensemble de chaines dans un slot d'un objet
    //
    protected static RegistryObject addSlots(BusinessLifeCycleManagerImpl lcm, RegistryObject registryObject,
            String name, List values) throws JAXRException {

        SlotImpl ebSlot = new SlotImpl(lcm);
        ebSlot.setName(name);
        // The values list is handed to the slot as given.
        ebSlot.setValues(values);

        registryObject.addSlot(ebSlot);

        return registryObject;
    }

    //
    // Mets une chaine dans un slot d'un objet
    //
    protected static RegistryPackage addSlot(BusinessLifeCycleManagerImpl lcm, RegistryPackage registryPackage,
            String name, String value) throws JAXRException {

        SlotImpl ebSlot = new SlotImpl(lcm);
        // A single value is wrapped in a one-element list: value "X" gives slot values ["X"].
        Collection values = new ArrayList();
        values.add(value);
        ebSlot.setName(name);
        ebSlot.setValues(values);

        registryPackage.addSlot(ebSlot);

        return registryPackage;
    }

    //
    // Mets une chaine dans un slot d'une classification
    //
    protected static Classification addSlot(BusinessLifeCycleManagerImpl lcm, Classification classification,
            String name, String value) throws JAXRException {

        SlotImpl ebSlot = new SlotImpl(lcm);
        Collection values = new ArrayList();
        values.add(value);
        ebSlot.setName(name);
        ebSlot.setValues(values);

        classification.addSlot(ebSlot);

        return classification;
    }

    //
    // Mets une chaine dans un slot d'une association
    //
    protected static Association addSlot(BusinessLifeCycleManagerImpl lcm, Association association, String name,
            String value) throws JAXRException {

        SlotImpl ebSlot = new SlotImpl(lcm);
        Collection values = new ArrayList();
        values.add(value);
        ebSlot.setName(name);
        ebSlot.setValues(values);

        association.addSlot(ebSlot);

        return association;
    }

    //
    // Crée une association du type donné, du registryPackage vers l'objet
    //
    protected static Association createAssociation(BusinessLifeCycleManagerImpl lcm, RegistryEntry eo,
            RegistryPackage rp, String type_UUID) throws XDSException {

        try {
            Concept concept = new ConceptImpl(lcm);
            Key key = new KeyImpl(lcm);
            key.setId(type_UUID);
            concept.setKey(key);

            Association association = new AssociationImpl(lcm);
            association.setAssociationType(concept);
            // Source is the package rp and target is the entry eo. A RegistryPackage is also a
            // RegistryEntry, so eo can be a folder package.
            association.setSourceObject(rp);
            association.setTargetObject(eo);
            // Every association built here, for folders and documents alike, carries the
            // submission-set status slot.
            association = XDSSubmissionRequest.addSlot(lcm, association,
                    XDSMetadataCore.SLOT_SUBMISSIONSETSTATUS, XDSMetadataCore.SLOT_VALUE);

            return association;
        } catch (JAXRException e) {
            throw new XDSException("Erreur lors de la génération d'une association 'est membre de' au format ebXml "
                    + e.getMessage(), e, XDSException.ASSOCIATION_HASMEMBER_PARSE_EXCEPTION);
        }
    }

    //
    // Crée une association entre un document et son document parent
    //
    protected static Association addParentAssociation(BusinessLifeCycleManagerImpl lcm, RegistryEntry eo,
            ExtrinsicObject eo_p, String type_UUID) throws JAXRException {

        Concept concept = new ConceptImpl(lcm);
        Key key = new KeyImpl(lcm);
        // The relationship string from the document entry is used directly as the association type
        // key.
        key.setId(type_UUID);
        concept.setKey(key);

        Association association = new AssociationImpl(lcm);

        association.setAssociationType(concept);
        // The direction is the reverse of createAssociation: the new document is the source and
        // the parent is the target. No status slot is added.
        association.setSourceObject(eo);
        association.setTargetObject(eo_p);

        return association;
    }

    //
    // Mets une classification dans un objet RegistryPackage
    //
    protected static RegistryPackage addClassification(BusinessLifeCycleManagerImpl lcm, RegistryPackage rp,
            String type_UUID) throws JAXRException {

        // Création d'une classification qui existe dans le registre

        ConceptImpl concept = new ConceptImpl(lcm);
        Key key = new KeyImpl(lcm);
        key.setId(type_UUID);
        concept.setKey(key);

        Key keyObj = new KeyImpl(lcm);
        // The concept's scheme is always the fixed object-type scheme; only the concept key varies
        // with type_UUID.
        keyObj.setId(XDSMetadataCore.EBXML_OBJECTTYPE_UUID);

        ClassificationScheme scheme = new ClassificationSchemeImpl(lcm);
        scheme.setKey(keyObj);

        concept.setClassificationScheme(scheme);

        // Création de la classification

        ClassificationImpl classification = new ClassificationImpl(lcm);
        classification.setConcept(concept);

        // Le concept existe déjà dans le registre : ni nouveau ni modifié
        RegistryObjectImpl ro = (RegistryObjectImpl) classification.getConcept();
        ro.setModified(false);
        ro.setNew(false);

        // Ajout de la classification dans le registryPackage

        rp.addClassification(classification);

        return rp;
    }

    //
    // Mets une classification externe dans un objet RegistryPackage
    //
    protected static RegistryPackage addExternalClassification(BusinessLifeCycleManagerImpl lcm, RegistryPackage rp,
            String type_UUID, String code, String displayName, String codingScheme) throws JAXRException {

        // Création d'un classificationScheme

        Key key = new KeyImpl(lcm);
        key.setId(type_UUID);

        ClassificationScheme scheme = new ClassificationSchemeImpl(lcm);
        scheme.setKey(key);

        // Création de la classification

        Classification classification = new ClassificationImpl(lcm);
        // displayName becomes the classification name, code its value and codingScheme a slot. The
        // scheme is a key-only stub flagged as existing.
        classification.setClassificationScheme(scheme);

        InternationalString st = new InternationalStringImpl(lcm);
        st.setValue(displayName);

        classification.setName(st);
        classification.setValue(code);

        // Le schéma existe déjà dans le registre : ni nouveau ni modifié
        RegistryObjectImpl ro = (RegistryObjectImpl) classification.getClassificationScheme();

        ro.setModified(false);
        ro.setNew(false);

        // Ajout du codingScheme 
        classification = XDSSubmissionRequest.addSlot(lcm, classification, XDSMetadataCore.SLOT_CODINGSCHEME, codingScheme);

        rp.addClassification(classification);

        return rp;
    }

}
