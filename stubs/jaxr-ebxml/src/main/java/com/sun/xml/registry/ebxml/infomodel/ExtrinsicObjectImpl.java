// Stand-in for the ebxmlrr JAXR provider: an extrinsic object (document entry) and its repository item,
// fetched from the registry with a GetContentRequest when missing.
package com.sun.xml.registry.ebxml.infomodel;

import java.util.Collection;

import javax.activation.DataHandler;
import javax.xml.registry.JAXRException;
import javax.xml.registry.JAXRResponse;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import com.sun.xml.registry.ebxml.BulkResponseImpl;
import com.sun.xml.registry.ebxml.RegistryServiceImpl;

public class ExtrinsicObjectImpl extends RegistryEntryImpl implements ExtrinsicObject {

    private String mimeType;
    private boolean opaque;
    private Concept objectType;
    private DataHandler repositoryItem;

    public ExtrinsicObjectImpl(LifeCycleManager lcm) throws JAXRException {
        super(lcm);
    }

    public String getMimeType() throws JAXRException {
        return mimeType;
    }

    public void setMimeType(String mimeType) throws JAXRException {
        this.mimeType = mimeType;
    }

    public boolean isOpaque() throws JAXRException {
        return opaque;
    }

    public void setOpaque(boolean opaque) throws JAXRException {
        this.opaque = opaque;
    }

    public Concept getObjectType() throws JAXRException {
        return objectType;
    }

    public void setObjectType(Concept objectType) throws JAXRException {
        this.objectType = objectType;
    }

    /** The item set on this object, or, for an object of the registry, its content read from the registry. */
    public DataHandler getRepositoryItem() throws JAXRException {
        if (repositoryItem == null && !isNew()) {
            String id = getKey().getId();
            RegistryServiceImpl service = (RegistryServiceImpl) getLifeCycleManager().getRegistryService();
            BulkResponseImpl response;
            try {
                SOAPMessage message = RimXml.newMessage();
                SOAPElement request = RimXml.addRequest(message, "query", RimXml.QUERY, "GetContentRequest");
                RimXml.writeObjectRef(RimXml.rim(request, "ObjectRefList"), id);
                response = service.callRegistry(message);
            } catch (SOAPException e) {
                throw new JAXRException("Cannot build the request: " + e.getMessage(), e);
            }
            if (response.getStatus() != JAXRResponse.STATUS_SUCCESS) {
                Collection errors = response.getExceptions();
                throw errors != null ? (JAXRException) errors.iterator().next()
                        : new JAXRException("GetContentRequest failed for " + id);
            }
            repositoryItem = RimXml.attachment(response.getOriginalSOAPResponse(), id, mimeType, true);
        }
        return repositoryItem;
    }

    public void setRepositoryItem(DataHandler repositoryItem) throws JAXRException {
        this.repositoryItem = repositoryItem;
    }
}
