package com.raltafen.xml.registry.ebxml;

import com.raltafen.acrs.xds.core.XDSAuthorItf;
import com.raltafen.apiXds.ebxmlrr.SOAPMessageFilterChain;
import com.raltafen.xml.registry.ebxml.exception.XDSServerException;
import com.raltafen.xml.registry.ebxml.util.SOAPMessageFilter;
import com.sun.xml.registry.ebxml.ConnectionImpl;
import com.sun.xml.registry.ebxml.RegistryServiceImpl;

import javax.xml.registry.JAXRException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Service du registre XDS : chaque message envoyé passe par les filtres de l'auteur
 * (en-têtes DMP, signature), chaque RegistryError devient une XDSServerException.
 */
public class XDSRegistryService extends RegistryServiceImpl
{
    private SOAPMessageFilter filter;

    public XDSRegistryService(ConnectionImpl connection)
    {
        super(connection);
    }

    /**
     * @param author l'auteur des requêtes envoyées par ce service
     */
    public void setAuthor(XDSAuthorItf author)
    {
        this.filter = new SOAPMessageFilterChain(author);
    }

    protected SOAPMessage filterOutgoingMessage(SOAPMessage message) throws JAXRException
    {
        if (filter == null)
            return message;
        try
        {
            return filter.filter(message);
        }
        catch (SOAPException ex)
        {
            throw new JAXRException(ex);
        }
    }

    protected JAXRException createRegistryException(String errorCode, String codeContext, String location,
            String severity, String content)
    {
        return new XDSServerException(errorCode, codeContext, location, content);
    }
}
