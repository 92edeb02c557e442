// Stand-in for the ebxmlrr JAXR provider: a classification scheme, only ever referenced by its id.
package com.sun.xml.registry.ebxml.infomodel;

import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;

public class ClassificationSchemeImpl extends RegistryEntryImpl implements ClassificationScheme {

    public ClassificationSchemeImpl(LifeCycleManager lcm) throws JAXRException {
        super(lcm);
    }

    // ---- not used by the client

    public void addChildConcept(Concept concept) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void addChildConcepts(Collection concepts) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeChildConcept(Concept concept) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeChildConcepts(Collection concepts) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public int getChildConceptCount() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Collection getChildrenConcepts() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Collection getDescendantConcepts() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public boolean isExternal() throws JAXRException {
        // Throws in this stub; JAXR tells whether the scheme is external, that is, whether its
        // values are not held as concepts in the registry.
        throw new UnsupportedOperationException();
    }

    public int getValueType() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void setValueType(int valueType) throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
