// Stand-in for the ebxmlrr JAXR provider: SQL queries sent as AdhocQueryRequest.
package com.sun.xml.registry.ebxml;

import java.util.Collection;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.DeclarativeQueryManager;
import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.Query;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.oasis.ebxml.registry.bindings.query.types.ReturnTypeType;

import com.sun.xml.registry.ebxml.infomodel.RimXml;

public class DeclarativeQueryManagerImpl implements DeclarativeQueryManager {

    private final RegistryServiceImpl service;

    public DeclarativeQueryManagerImpl(RegistryServiceImpl service) {
        this.service = service;
    }

    public RegistryService getRegistryService() throws JAXRException {
        return service;
    }

    public Query createQuery(int queryType, String queryString) throws InvalidRequestException, JAXRException {
        if (queryType != Query.QUERY_TYPE_SQL) {
            throw new InvalidRequestException("Only SQL queries are supported");
        }
        return new QueryImpl(queryType, queryString);
    }

    public BulkResponse executeQuery(Query query) throws JAXRException {
        return executeQuery(query, ReturnTypeType.LEAFCLASS);
    }

    /** Sends an AdhocQueryRequest; the objects of the result come back in getCollection(). */
    public BulkResponse executeQuery(Query query, ReturnTypeType returnType) throws JAXRException {
        try {
            SOAPMessage message = RimXml.newMessage();
            SOAPElement request = RimXml.addRequest(message, "query", RimXml.QUERY, "AdhocQueryRequest");
            SOAPElement option = request.addChildElement("ResponseOption", "query", RimXml.QUERY);
            option.setAttribute("returnType", returnType.toString());
            option.setAttribute("returnComposedObjects", "true");
            RimXml.rim(request, "SQLQuery").addTextNode(query.toString());
            return service.callRegistry(message);
        } catch (SOAPException e) {
            throw new JAXRException("Cannot build the request: " + e.getMessage(), e);
        }
    }

    public RegistryObject getRegistryObject(String id, String objectType) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public RegistryObject getRegistryObject(String id) throws JAXRException {
        // Throws in this stub; in JAXR it looks up and returns the registry object with this id.
        throw new UnsupportedOperationException();
    }

    public BulkResponse getRegistryObjects(Collection keys) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse getRegistryObjects(Collection keys, String objectType) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse getRegistryObjects() throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public BulkResponse getRegistryObjects(String objectType) throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
