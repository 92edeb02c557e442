// Stand-in for the ebxmlrr JAXR provider: base of the registry objects (key, name, description, slots,
// classifications, external identifiers, new/modified flags).
package com.sun.xml.registry.ebxml.infomodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;

public class RegistryObjectImpl implements RegistryObject {

    private final LifeCycleManager lcm;
    private Key key;
    private InternationalString name;
    private InternationalString description;
    private final Map<String, Slot> slots = new LinkedHashMap<String, Slot>();
    private final ArrayList classifications = new ArrayList();
    private final ArrayList externalIdentifiers = new ArrayList();
    private Collection associations = new HashSet();
    private boolean isNew = true;
    private boolean modified;

    public RegistryObjectImpl(LifeCycleManager lcm) throws JAXRException {
        this.lcm = lcm;
        key = new KeyImpl(lcm);
        key.setId("urn:uuid:" + UUID.randomUUID());
        name = new InternationalStringImpl(lcm);
        description = new InternationalStringImpl(lcm);
    }

    public LifeCycleManager getLifeCycleManager() throws JAXRException {
        return lcm;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public Key getKey() throws JAXRException {
        return key;
    }

    public void setKey(Key key) throws JAXRException {
        this.key = key;
    }

    public InternationalString getName() throws JAXRException {
        return name;
    }

    public void setName(InternationalString name) throws JAXRException {
        this.name = name;
    }

    public InternationalString getDescription() throws JAXRException {
        return description;
    }

    public void setDescription(InternationalString description) throws JAXRException {
        this.description = description;
    }

    public void addSlot(Slot slot) throws JAXRException {
        slots.put(slot.getName(), slot);
    }

    public void addSlots(Collection slots) throws JAXRException {
        for (Object slot : slots) {
            addSlot((Slot) slot);
        }
    }

    public Slot getSlot(String slotName) throws JAXRException {
        return slots.get(slotName);
    }

    public Collection getSlots() throws JAXRException {
        return new ArrayList(slots.values());
    }

    public void removeSlot(String slotName) throws JAXRException {
        slots.remove(slotName);
    }

    public void removeSlots(Collection slotNames) throws JAXRException {
        for (Object slotName : slotNames) {
            slots.remove(slotName);
        }
    }

    public void addClassification(Classification classification) throws JAXRException {
        classification.setClassifiedObject(this);
        classifications.add(classification);
    }

    public void addClassifications(Collection classifications) throws JAXRException {
        for (Object c : classifications) {
            addClassification((Classification) c);
        }
    }

    public Collection getClassifications() throws JAXRException {
        return classifications;
    }

    public void addExternalIdentifier(ExternalIdentifier externalIdentifier) throws JAXRException {
        if (externalIdentifier instanceof ExternalIdentifierImpl) {
            ((ExternalIdentifierImpl) externalIdentifier).setRegistryObject(this);
        }
        externalIdentifiers.add(externalIdentifier);
    }

    public void addExternalIdentifiers(Collection externalIdentifiers) throws JAXRException {
        for (Object ei : externalIdentifiers) {
            addExternalIdentifier((ExternalIdentifier) ei);
        }
    }

    public Collection getExternalIdentifiers() throws JAXRException {
        return externalIdentifiers;
    }

    public void setAssociations(Collection associations) throws JAXRException {
        this.associations = associations;
    }

    public Collection getAssociations() throws JAXRException {
        return associations;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + key + "]";
    }

    // ---- not used by the client

    public String toXML() throws JAXRException {
        // JAXR defines toXML to give the object's XML form, but this stub throws
        // UnsupportedOperationException; RimXml.writeObject builds the XML that goes to the
        // registry instead.
        throw new UnsupportedOperationException();
    }

    public void removeClassification(Classification classification) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeClassifications(Collection classifications) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void setClassifications(Collection classifications) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Collection getAuditTrail() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void addAssociation(Association association) throws JAXRException {
        // In JAXR, addAssociation and addAssociations add associations that have this object as
        // their source, but in this stub they throw; setAssociations, which replaces the whole
        // collection, is the only way to give an object associations.
        throw new UnsupportedOperationException();
    }

    public void addAssociations(Collection associations) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeAssociation(Association association) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeAssociations(Collection associations) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Collection getAssociatedObjects() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeExternalIdentifier(ExternalIdentifier externalIdentifier) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeExternalIdentifiers(Collection externalIdentifiers) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void setExternalIdentifiers(Collection externalIdentifiers) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void addExternalLink(ExternalLink externalLink) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void addExternalLinks(Collection externalLinks) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeExternalLink(ExternalLink externalLink) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeExternalLinks(Collection externalLinks) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void setExternalLinks(Collection externalLinks) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Collection getExternalLinks() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    /**
     * JAXR returns the Concept for the object's type here, but on this class the stub throws
     * UnsupportedOperationException.
     */
    public Concept getObjectType() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Organization getSubmittingOrganization() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Collection getRegistryPackages() throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
