// Stand-in for the ebxmlrr JAXR provider: the life cycle manager, which creates objects and saves them
// (SubmitObjectsRequest for new objects, UpdateObjectsRequest for modified ones).
package com.sun.xml.registry.ebxml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.activation.DataHandler;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.JAXRResponse;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.EmailAddress;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.LocalizedString;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.PersonName;
import javax.xml.registry.infomodel.PostalAddress;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.RegistryPackage;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.Slot;
import javax.xml.registry.infomodel.SpecificationLink;
import javax.xml.registry.infomodel.TelephoneNumber;
import javax.xml.registry.infomodel.User;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.oasis.ebxml.registry.bindings.rim.ObjectRef;

import com.sun.xml.registry.ebxml.infomodel.AssociationImpl;
import com.sun.xml.registry.ebxml.infomodel.ClassificationSchemeImpl;
import com.sun.xml.registry.ebxml.infomodel.ConceptImpl;
import com.sun.xml.registry.ebxml.infomodel.ExternalIdentifierImpl;
import com.sun.xml.registry.ebxml.infomodel.ExtrinsicObjectImpl;
import com.sun.xml.registry.ebxml.infomodel.RegistryObjectImpl;
import com.sun.xml.registry.ebxml.infomodel.RegistryPackageImpl;
import com.sun.xml.registry.ebxml.infomodel.RimXml;

public class BusinessLifeCycleManagerImpl implements BusinessLifeCycleManager {

    private final RegistryServiceImpl service;

    public BusinessLifeCycleManagerImpl(RegistryServiceImpl service) {
        this.service = service;
    }

    public RegistryService getRegistryService() throws JAXRException {
        return service;
    }

    public RegistryPackage createRegistryPackage(String name) throws JAXRException {
        RegistryPackageImpl rp = new RegistryPackageImpl(this);
        rp.getName().setValue(name);
        return rp;
    }

    public ExternalIdentifier createExternalIdentifier(ClassificationScheme scheme, String name, String value)
            throws JAXRException {
        ExternalIdentifierImpl ei = new ExternalIdentifierImpl(this);
        ei.setIdentificationScheme(scheme);
        ei.getName().setValue(name);
        ei.setValue(value);
        return ei;
    }

    public ExtrinsicObject createExtrinsicObject(DataHandler repositoryItem) throws JAXRException {
        ExtrinsicObjectImpl eo = new ExtrinsicObjectImpl(this);
        eo.setRepositoryItem(repositoryItem);
        return eo;
    }

    /**
     * New top-level objects go in a SubmitObjectsRequest; when none is new, the modified ones go in an
     * UpdateObjectsRequest. Other objects and ObjectRefs are sent as rim:ObjectRef.
     */
    public BulkResponse saveObjects(Collection objects) throws JAXRException {
        Set<String> refs = new LinkedHashSet<String>();
        List<RegistryObjectImpl> created = new ArrayList<RegistryObjectImpl>();
        List<RegistryObjectImpl> modified = new ArrayList<RegistryObjectImpl>();
        for (Object o : objects) {
            if (o instanceof ObjectRef) {
                refs.add(((ObjectRef) o).getId());
            } else if (o instanceof ConceptImpl || o instanceof ClassificationSchemeImpl) {
                // New or changed concepts and classification schemes passed in are dropped here,
                // neither saved nor sent as references, whereas the JAXR LifeCycleManager saves
                // every object in the collection it is given.
                continue; // referenced by id only, from the objects that use them
            } else if (o instanceof RegistryObjectImpl) {
                RegistryObjectImpl ro = (RegistryObjectImpl) o;
                if (ro.isNew()) {
                    created.add(ro);
                } else if (ro.isModified()) {
                    modified.add(ro);
                } else {
                    refs.add(ro.getKey().getId());
                }
            } else {
                throw new JAXRException("Cannot save " + o);
            }
        }
        boolean submit = !created.isEmpty();
        List<RegistryObjectImpl> sent = submit ? created : modified;
        if (sent.isEmpty()) {
            return new BulkResponseImpl();
        }
        // When any object is new, the modified ones go out only as ObjectRefs, so their changes
        // are not sent in this call; the JAXR saveObjects contract saves each given object,
        // whether it is new or changed.
        if (submit) {
            for (RegistryObjectImpl ro : modified) {
                refs.add(ro.getKey().getId());
            }
        }
        // Associations last, the objects they link before them.
        List<RegistryObjectImpl> ordered = new ArrayList<RegistryObjectImpl>();
        for (RegistryObjectImpl ro : sent) {
            refs.remove(ro.getKey().getId());
            if (!(ro instanceof AssociationImpl)) {
                ordered.add(ro);
            }
        }
        for (RegistryObjectImpl ro : sent) {
            if (ro instanceof AssociationImpl) {
                ordered.add(ro);
            }
        }
        try {
            SOAPMessage message = RimXml.newMessage();
            SOAPElement request = RimXml.addRequest(message, "rs", RimXml.RS,
                    submit ? "SubmitObjectsRequest" : "UpdateObjectsRequest");
            SOAPElement list = RimXml.rim(request, "LeafRegistryObjectList");
            for (String id : refs) {
                RimXml.writeObjectRef(list, id);
            }
            for (RegistryObjectImpl ro : ordered) {
                RimXml.writeObject(list, ro, null);
                if (submit && ro instanceof ExtrinsicObjectImpl) {
                    ExtrinsicObjectImpl eo = (ExtrinsicObjectImpl) ro;
                    DataHandler item = eo.getRepositoryItem();
                    if (item != null) {
                        AttachmentPart part = message.createAttachmentPart(item);
                        part.setContentId("<" + eo.getKey().getId() + ">");
                        String type = eo.getMimeType() != null ? eo.getMimeType() : item.getContentType();
                        if (type != null) {
                            part.setContentType(type);
                        }
                        message.addAttachmentPart(part);
                    }
                }
            }
            BulkResponseImpl response = service.callRegistry(message);
            ArrayList keys = new ArrayList();
            if (response.getStatus() == JAXRResponse.STATUS_SUCCESS) {
                for (RegistryObjectImpl ro : sent) {
                    RimXml.markClean(ro);
                    keys.add(ro.getKey());
                }
            }
            response.setCollection(keys);
            return response;
        } catch (SOAPException e) {
            throw new JAXRException("Cannot build the request: " + e.getMessage(), e);
        }
    }

    // ---- not used by the client

    public Object createObject(String interfaceName) throws JAXRException {
        // Throws in this stub, whereas JAXR's createObject returns a new instance of the named
        // infomodel interface.
        throw new UnsupportedOperationException();
    }

    public Association createAssociation(RegistryObject target, Concept type) throws JAXRException {
        // Throws in this stub; JAXR returns a new Association with this target object and
        // association type.
        throw new UnsupportedOperationException();
    }

    public Classification createClassification(ClassificationScheme scheme, String name, String value) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Classification createClassification(ClassificationScheme scheme, InternationalString name, String value) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Classification createClassification(Concept concept) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public ClassificationScheme createClassificationScheme(String name, String description) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public ClassificationScheme createClassificationScheme(InternationalString name, InternationalString description) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public ClassificationScheme createClassificationScheme(Concept concept) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Concept createConcept(RegistryObject parent, String name, String value) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Concept createConcept(RegistryObject parent, InternationalString name, String value) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public EmailAddress createEmailAddress(String address) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public EmailAddress createEmailAddress(String address, String type) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public ExternalIdentifier createExternalIdentifier(ClassificationScheme scheme, InternationalString name, String value) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public ExternalLink createExternalLink(String uri, String description) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public ExternalLink createExternalLink(String uri, InternationalString description) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public InternationalString createInternationalString() throws JAXRException {
        // Throws in this stub, where JAXR returns a new, empty InternationalString.
        throw new UnsupportedOperationException();
    }

    public InternationalString createInternationalString(String s) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public InternationalString createInternationalString(Locale locale, String s) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Key createKey(String id) throws JAXRException {
        // Throws in this stub; JAXR returns a Key holding this id.
        throw new UnsupportedOperationException();
    }

    public LocalizedString createLocalizedString(Locale locale, String s) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public LocalizedString createLocalizedString(Locale locale, String s, String charset) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Organization createOrganization(String name) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Organization createOrganization(InternationalString name) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public PersonName createPersonName(String first, String middle, String last) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public PersonName createPersonName(String fullName) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public PostalAddress createPostalAddress(String streetNumber, String street, String city, String state,
            String country, String postalCode, String type) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public RegistryPackage createRegistryPackage(InternationalString name) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Service createService(String name) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Service createService(InternationalString name) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public ServiceBinding createServiceBinding() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Slot createSlot(String name, String value, String slotType) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Slot createSlot(String name, Collection values, String slotType) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public SpecificationLink createSpecificationLink() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public TelephoneNumber createTelephoneNumber() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public User createUser() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse deprecateObjects(Collection keys) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse unDeprecateObjects(Collection keys) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse deleteObjects(Collection keys) throws JAXRException {
        // Throws in this stub, while JAXR removes the objects with these keys from the registry
        // and reports the outcome in the BulkResponse.
        throw new UnsupportedOperationException();
    }

    public BulkResponse deleteObjects(Collection keys, String objectType) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse saveOrganizations(Collection organizations) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse saveServices(Collection services) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse saveServiceBindings(Collection bindings) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse saveConcepts(Collection concepts) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse saveClassificationSchemes(Collection schemes) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse saveAssociations(Collection associations, boolean replace) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse deleteOrganizations(Collection keys) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse deleteServices(Collection keys) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse deleteServiceBindings(Collection keys) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse deleteConcepts(Collection keys) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse deleteClassificationSchemes(Collection keys) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse deleteAssociations(Collection keys) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void confirmAssociation(Association association) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void unConfirmAssociation(Association association) throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
