// Stand-in for the ebxmlrr JAXR provider: the result of a registry call, with the raw SOAP response.
package com.sun.xml.registry.ebxml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;
import javax.xml.soap.SOAPMessage;

public class BulkResponseImpl implements BulkResponse {

    private int status = STATUS_SUCCESS;
    private ArrayList collection = new ArrayList();
    private ArrayList exceptions;
    private SOAPMessage originalSOAPResponse;
    private final String requestId = "urn:uuid:" + UUID.randomUUID();

    public BulkResponseImpl() {
    }

    public int getStatus() throws JAXRException {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** An ArrayList, never null. */
    public Collection getCollection() throws JAXRException {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection == null ? new ArrayList() : new ArrayList(collection);
    }

    /** Null when there is none. */
    public Collection getExceptions() throws JAXRException {
        return exceptions;
    }

    public void addException(JAXRException exception) {
        if (exceptions == null) {
            exceptions = new ArrayList();
        }
        exceptions.add(exception);
    }

    public SOAPMessage getOriginalSOAPResponse() {
        return originalSOAPResponse;
    }

    public void setOriginalSOAPResponse(SOAPMessage message) {
        this.originalSOAPResponse = message;
    }

    public boolean isPartialResponse() throws JAXRException {
        // Fixed at false here; in JAXR, a result cut for size makes it true.
        return false;
    }

    public String getRequestId() throws JAXRException {
        return requestId;
    }

    public boolean isAvailable() throws JAXRException {
        // Fixed at true here; in JAXR it tells whether an asynchronous response has arrived yet.
        return true;
    }
}
