/*
 * JAXR connection factory whose connections create an XDSRegistryService instead of the default
 * registry service, so outgoing messages and registry errors go through that subclass.
 */
package com.raltafen.xml.registry.ebxml;

import com.sun.xml.registry.ebxml.ConnectionFactoryImpl;
import com.sun.xml.registry.ebxml.ConnectionImpl;
import com.sun.xml.registry.ebxml.RegistryServiceImpl;

import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;

/**
 * Fabrique JAXR de l'API (META-INF/services/javax.xml.registry.ConnectionFactoryClass) :
 * ses connexions fournissent un XDSRegistryService.
 */
public class XDSConnectionFactory extends ConnectionFactoryImpl
{
    public Connection createConnection() throws JAXRException
    {
        // The connection targets the query manager URL read from the factory properties; the
        // anonymous subclass overrides only the creation of the registry service.
        return new ConnectionImpl(getProperties().getProperty("javax.xml.registry.queryManagerURL"))
        {
            protected RegistryServiceImpl createRegistryService() throws JAXRException
            {
                return new XDSRegistryService(this);
            }
        };
    }
}
