// Stand-in for the ebxmlrr JAXR provider: a registry package (submission set or folder).
package com.sun.xml.registry.ebxml.infomodel;

import java.util.Collection;
import java.util.Set;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.RegistryPackage;

public class RegistryPackageImpl extends RegistryEntryImpl implements RegistryPackage {

    public RegistryPackageImpl(LifeCycleManager lcm) throws JAXRException {
        super(lcm);
    }

    // ---- not used by the client (members are linked by HasMember associations)

    public void addRegistryObject(RegistryObject registryObject) throws JAXRException {
        // JAXR defines these methods to add, remove and list package members, but in this stub
        // each throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public void addRegistryObjects(Collection registryObjects) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeRegistryObject(RegistryObject registryObject) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeRegistryObjects(Collection registryObjects) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Set getRegistryObjects() throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
