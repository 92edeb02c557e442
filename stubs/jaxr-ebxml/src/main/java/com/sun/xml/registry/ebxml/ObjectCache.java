// Stand-in for the ebxmlrr JAXR provider: the service's cache of registry objects, by id.
package com.sun.xml.registry.ebxml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.registry.JAXRException;

import com.sun.xml.registry.ebxml.infomodel.RegistryObjectImpl;

public class ObjectCache {

    private final Map<String, RegistryObjectImpl> objects = new HashMap<String, RegistryObjectImpl>();

    public synchronized void putRegistryObject(RegistryObjectImpl ro) throws JAXRException {
        objects.put(ro.getKey().getId(), ro);
    }

    public synchronized RegistryObjectImpl getRegistryObject(String id) {
        return objects.get(id);
    }
}
