// Stand-in for the ebxmlrr JAXR provider: a connection to one registry URL.
package com.sun.xml.registry.ebxml;

import java.util.Set;

import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;

public class ConnectionImpl implements Connection {

    private final String url;
    private RegistryServiceImpl service;
    private boolean closed;
    private boolean synchronous = true;
    private Set credentials;

    public ConnectionImpl(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public synchronized RegistryService getRegistryService() throws JAXRException {
        if (service == null) {
            service = createRegistryService();
        }
        return service;
    }

    /** Overridden by the product to return its own service. */
    protected RegistryServiceImpl createRegistryService() throws JAXRException {
        return new RegistryServiceImpl(this);
    }

    public void close() throws JAXRException {
        closed = true;
    }

    public boolean isClosed() throws JAXRException {
        return closed;
    }

    public boolean isSynchronous() throws JAXRException {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) throws JAXRException {
        this.synchronous = synchronous;
    }

    public void setCredentials(Set credentials) throws JAXRException {
        this.credentials = credentials;
    }

    public Set getCredentials() throws JAXRException {
        return credentials;
    }
}
