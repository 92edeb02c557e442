// Stand-in for the ebxmlrr JAXR provider: the key (id) of a registry object.
package com.sun.xml.registry.ebxml.infomodel;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.Key;

public class KeyImpl implements Key {

    private String id;

    public KeyImpl(LifeCycleManager lcm) throws JAXRException {
    }

    public String getId() throws JAXRException {
        return id;
    }

    public void setId(String id) throws JAXRException {
        this.id = id;
    }

    public String toString() {
        return id;
    }
}
