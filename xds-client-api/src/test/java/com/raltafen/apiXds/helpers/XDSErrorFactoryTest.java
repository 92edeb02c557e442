/*
 * XDSErrorFactory must turn an XDSException into an error item that keeps the exception's number.
 * It must also find the XDSServerException nested inside a JAXRException, exposing its status,
 * message, request type and query. An exception without a cause gives an item with no server
 * cause.
 */
package com.raltafen.apiXds.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltafen.acrs.xds.core.XDSErrorItf;
import com.raltafen.apiXds.XDSException;
import com.raltafen.xml.registry.ebxml.exception.XDSServerException;

import javax.xml.registry.JAXRException;

import org.junit.Test;

public class XDSErrorFactoryTest
{
    @Test
    public void serverCauseIsFoundBehindTheException()
    {
        // The arguments are read back below as status, parameters, stack and message, in that
        // order.
        XDSServerException registryError = new XDSServerException("400", "SELECT 1", "AdhocQueryRequest", "Syntax error");
        XDSException xex = new XDSException("Echec", new JAXRException(registryError), 110);

        XDSErrorItf error = XDSErrorFactory.getInstance().createFrom(xex);

        assertEquals(110, error.getNumber());
        assertEquals(400, error.getServerCause().getNumber());
        assertEquals("Syntax error", error.getServerCause().getMessage());
        assertEquals("AdhocQueryRequest", error.getServerCause().getStack());
        assertEquals("SELECT 1", error.getServerCause().getParameters());
        assertNull(XDSErrorFactory.getInstance().createFrom(new XDSException("sans cause", 5)).getServerCause());
    }
}
