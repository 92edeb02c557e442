// Stand-in for the ebxmlrr JAXR provider: the registry service, which sends the SOAP requests and reads the
// RegistryResponse. The product subclasses it (filterOutgoingMessage, createRegistryException).
package com.sun.xml.registry.ebxml;


import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.CapabilityProfile;
import javax.xml.registry.DeclarativeQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.JAXRResponse;
import javax.xml.registry.RegistryException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

import com.sun.xml.registry.ebxml.infomodel.ExtrinsicObjectImpl;
import com.sun.xml.registry.ebxml.infomodel.RimXml;

public class RegistryServiceImpl implements RegistryService {

    private final ConnectionImpl connection;
    private final ObjectCache objectCache = new ObjectCache();
    private BusinessLifeCycleManagerImpl lifeCycleManager;
    private DeclarativeQueryManagerImpl queryManager;

    public RegistryServiceImpl(ConnectionImpl connection) {
        this.connection = connection;
    }

    public ConnectionImpl getConnection() {
        return connection;
    }

    public synchronized BusinessLifeCycleManager getBusinessLifeCycleManager() throws JAXRException {
        if (lifeCycleManager == null) {
            lifeCycleManager = new BusinessLifeCycleManagerImpl(this);
        }
        return lifeCycleManager;
    }

    public synchronized DeclarativeQueryManager getDeclarativeQueryManager() throws JAXRException {
        if (queryManager == null) {
            queryManager = new DeclarativeQueryManagerImpl(this);
        }
        return queryManager;
    }

    public ObjectCache getObjectCache() {
        return objectCache;
    }

    /** Filters the request (hook), sends it to the connection's URL and returns the response. */
    public SOAPMessage call(SOAPMessage request) throws JAXRException {
        SOAPMessage message = filterOutgoingMessage(request);
        SOAPConnection soapConnection = null;
        try {
            message.saveChanges();
            soapConnection = SOAPConnectionFactory.newInstance().createConnection();
            SOAPMessage response = soapConnection.call(message, connection.getURL());
            if (response == null) {
                throw new JAXRException("No response from the registry at " + connection.getURL());
            }
            SOAPBody body = response.getSOAPBody();
            if (body.hasFault()) {
                throw new JAXRException("SOAP Fault from the registry: " + body.getFault().getFaultString());
            }
            return response;
        } catch (SOAPException e) {
            throw new JAXRException("Registry call to " + connection.getURL() + " failed: " + e.getMessage(), e);
        } finally {
            if (soapConnection != null) {
                try {
                    soapConnection.close();
                } catch (SOAPException ignored) {
                    // nothing to do
                }
            }
        }
    }

    /** Hook: may change the outgoing message or return a new one. */
    protected SOAPMessage filterOutgoingMessage(SOAPMessage message) throws JAXRException {
        return message;
    }

    /** Hook: builds the exception for one RegistryError of a response. */
    protected JAXRException createRegistryException(String errorCode, String codeContext, String location,
            String severity, String content) {
        return new RegistryException(content);
    }

    /**
     * Calls the registry and reads its RegistryResponse: status, errors, objects of an SQLQueryResult (with their
     * repository items when attached) and the raw response.
     */
    public BulkResponseImpl callRegistry(SOAPMessage request) throws JAXRException {
        SOAPMessage response = call(request);
        BulkResponseImpl result = new BulkResponseImpl();
        result.setOriginalSOAPResponse(response);
        try {
            Element rr = RimXml.firstChild(response.getSOAPBody(), null);
            if (rr == null || !"RegistryResponse".equals(rr.getLocalName())) {
                throw new JAXRException("Unexpected registry response: "
                        + (rr == null ? "empty body" : rr.getLocalName()));
            }
            String status = RimXml.attr(rr, "status");
            result.setStatus("Success".equals(status) ? JAXRResponse.STATUS_SUCCESS
                    : "Warning".equals(status) ? JAXRResponse.STATUS_WARNING
                    : "Unavailable".equals(status) ? JAXRResponse.STATUS_UNAVAILABLE
                    : JAXRResponse.STATUS_FAILURE);
            for (Element child : RimXml.children(rr, null)) {
                if ("AdhocQueryResponse".equals(child.getLocalName())) {
                    for (Element sqr : RimXml.children(child, "SQLQueryResult")) {
                        for (Object o : RimXml.readObjects(sqr, getBusinessLifeCycleManager())) {
                            if (o instanceof ExtrinsicObjectImpl) {
                                ExtrinsicObjectImpl eo = (ExtrinsicObjectImpl) o;
                                eo.setRepositoryItem(RimXml.attachment(response, eo.getKey().getId(), eo.getMimeType(), false));
                            }
                            result.getCollection().add(o);
                        }
                    }
                } else if ("RegistryErrorList".equals(child.getLocalName())) {
                    for (Element error : RimXml.children(child, "RegistryError")) {
                        result.addException(createRegistryException(RimXml.attr(error, "errorCode"),
                                RimXml.attr(error, "codeContext"), RimXml.attr(error, "location"),
                                RimXml.attr(error, "severity"), error.getTextContent().trim()));
                    }
                }
            }
        } catch (SOAPException e) {
            throw new JAXRException("Unreadable registry response: " + e.getMessage(), e);
        }
        return result;
    }

    public CapabilityProfile getCapabilityProfile() throws JAXRException {
        // Throws in this stub, whereas a JAXR RegistryService returns a CapabilityProfile giving
        // the provider's capability level.
        throw new UnsupportedOperationException();
    }

    public BusinessQueryManager getBusinessQueryManager() throws JAXRException {
        // Throws in this stub, while a JAXR RegistryService returns its BusinessQueryManager.
        throw new UnsupportedOperationException();
    }

    public BulkResponse getBulkResponse(String requestId) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public ClassificationScheme getDefaultPostalScheme() throws JAXRException {
        // Throws in this stub; in JAXR it returns the registry's default postal scheme.
        throw new UnsupportedOperationException();
    }

    public String makeRegistrySpecificRequest(String request) throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
