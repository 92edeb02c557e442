// Stand-in for the ebxmlrr JAXR provider: a registry entry (a registry object with a status).
package com.sun.xml.registry.ebxml.infomodel;

import java.util.Date;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.RegistryEntry;

public class RegistryEntryImpl extends RegistryObjectImpl implements RegistryEntry {

    private int status = STATUS_SUBMITTED;

    public RegistryEntryImpl(LifeCycleManager lcm) throws JAXRException {
        super(lcm);
    }

    public int getStatus() throws JAXRException {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    // ---- not used by the client

    public int getStability() throws JAXRException {
        // JAXR defines stability, expiration and version accessors on a registry entry, but in
        // this stub each of them throws UnsupportedOperationException, so only the status can be
        // read.
        throw new UnsupportedOperationException();
    }

    public void setStability(int stability) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public Date getExpiration() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void setExpiration(Date expiration) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public int getMajorVersion() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void setMajorVersion(int majorVersion) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public int getMinorVersion() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void setMinorVersion(int minorVersion) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public String getUserVersion() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void setUserVersion(String userVersion) throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
