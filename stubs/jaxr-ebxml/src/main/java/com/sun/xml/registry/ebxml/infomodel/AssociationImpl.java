// Stand-in for the ebxmlrr JAXR provider: an association (type, source, target).
package com.sun.xml.registry.ebxml.infomodel;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

public class AssociationImpl extends RegistryObjectImpl implements Association {

    private Concept associationType;
    private RegistryObject sourceObject;
    private RegistryObject targetObject;

    public AssociationImpl(LifeCycleManager lcm) throws JAXRException {
        super(lcm);
    }

    public Concept getAssociationType() throws JAXRException {
        return associationType;
    }

    public void setAssociationType(Concept associationType) throws JAXRException {
        this.associationType = associationType;
    }

    public RegistryObject getSourceObject() throws JAXRException {
        return sourceObject;
    }

    public void setSourceObject(RegistryObject sourceObject) throws JAXRException {
        this.sourceObject = sourceObject;
    }

    public RegistryObject getTargetObject() throws JAXRException {
        return targetObject;
    }

    public void setTargetObject(RegistryObject targetObject) throws JAXRException {
        this.targetObject = targetObject;
    }

    // ---- not used by the client

    public boolean isExtramural() throws JAXRException {
        // Throws in this stub; JAXR reports whether the source and target objects have different
        // owners.
        throw new UnsupportedOperationException();
    }

    public boolean isConfirmedBySourceOwner() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public boolean isConfirmedByTargetOwner() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public boolean isConfirmed() throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
