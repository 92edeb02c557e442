// Stand-in for the ebxmlrr JAXR provider: an external identifier (identification scheme, value, owner).
package com.sun.xml.registry.ebxml.infomodel;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.RegistryObject;

import org.oasis.ebxml.registry.bindings.rim.ObjectRef;

public class ExternalIdentifierImpl extends RegistryObjectImpl implements ExternalIdentifier {

    /** Reference to the identification scheme. */
    public ObjectRef schemeRef;

    private ClassificationScheme identificationScheme;
    private String value;
    private RegistryObject registryObject;

    public ExternalIdentifierImpl(LifeCycleManager lcm) throws JAXRException {
        super(lcm);
    }

    public ClassificationScheme getIdentificationScheme() throws JAXRException {
        return identificationScheme;
    }

    public void setIdentificationScheme(ClassificationScheme identificationScheme) throws JAXRException {
        this.identificationScheme = identificationScheme;
        schemeRef = RimXml.ref(identificationScheme);
    }

    public String getValue() throws JAXRException {
        return value;
    }

    public void setValue(String value) throws JAXRException {
        this.value = value;
    }

    public RegistryObject getRegistryObject() throws JAXRException {
        return registryObject;
    }

    public void setRegistryObject(RegistryObject registryObject) throws JAXRException {
        this.registryObject = registryObject;
    }
}
