// Stand-in for the ebxmlrr JAXR provider: a classification, external (scheme + value) or internal (concept).
package com.sun.xml.registry.ebxml.infomodel;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

import org.oasis.ebxml.registry.bindings.rim.ObjectRef;

public class ClassificationImpl extends RegistryObjectImpl implements Classification {

    /** Reference to the classification scheme; null for an internal classification. */
    public ObjectRef schemeRef;

    private ClassificationScheme scheme;
    private Concept concept;
    private String value;
    private RegistryObject classifiedObject;

    public ClassificationImpl(LifeCycleManager lcm) throws JAXRException {
        super(lcm);
    }

    public ClassificationScheme getClassificationScheme() throws JAXRException {
        if (scheme == null && concept != null) {
            return concept.getClassificationScheme();
        }
        return scheme;
    }

    /** The scheme set explicitly (external classification), without falling back on the concept's. */
    ClassificationScheme getExplicitScheme() {
        return scheme;
    }

    public void setClassificationScheme(ClassificationScheme scheme) throws JAXRException {
        this.scheme = scheme;
        schemeRef = RimXml.ref(scheme);
    }

    public Concept getConcept() throws JAXRException {
        return concept;
    }

    public void setConcept(Concept concept) throws JAXRException {
        this.concept = concept;
    }

    public String getValue() throws JAXRException {
        return value;
    }

    public void setValue(String value) throws JAXRException {
        this.value = value;
    }

    public RegistryObject getClassifiedObject() throws JAXRException {
        return classifiedObject;
    }

    public void setClassifiedObject(RegistryObject classifiedObject) throws JAXRException {
        this.classifiedObject = classifiedObject;
    }

    public boolean isExternal() throws JAXRException {
        return concept == null;
    }
}
