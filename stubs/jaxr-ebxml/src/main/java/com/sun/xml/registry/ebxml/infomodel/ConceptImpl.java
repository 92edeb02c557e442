// Stand-in for the ebxmlrr JAXR provider: a concept, only ever referenced by its id.
package com.sun.xml.registry.ebxml.infomodel;

import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

public class ConceptImpl extends RegistryObjectImpl implements Concept {

    private ClassificationScheme classificationScheme;

    public ConceptImpl(LifeCycleManager lcm) throws JAXRException {
        super(lcm);
    }

    public ClassificationScheme getClassificationScheme() throws JAXRException {
        return classificationScheme;
    }

    public void setClassificationScheme(ClassificationScheme classificationScheme) throws JAXRException {
        this.classificationScheme = classificationScheme;
    }

    // ---- not used by the client

    public String getValue() throws JAXRException {
        // Throws in this stub, though JAXR returns the concept's value; only the classification
        // scheme accessors hold data here.
        throw new UnsupportedOperationException();
    }

    public void setValue(String value) throws JAXRException {
        throw new UnsupportedOperationException();
    }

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

    public Concept getParentConcept() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public String getPath() throws JAXRException {
        // Throws in this stub; JAXR returns the concept's path within its classification scheme.
        throw new UnsupportedOperationException();
    }

    public RegistryObject getParent() throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
