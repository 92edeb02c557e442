/*
 * Keeps one factory, made on the first getInstance call; each create call returns a new
 * XDSDocumentSource built from the given id and OID.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.apiXds.XDSDocumentSource;

public class XDSDocumentSourceFactory
{
    private static XDSDocumentSourceFactory m_instance;

    private XDSDocumentSourceFactory()
    {
    }

    public static XDSDocumentSourceFactory getInstance()
    {
        if (m_instance == null)
            m_instance = new XDSDocumentSourceFactory();
        return m_instance;
    }

    public XDSDocumentSource create(String id, String oid)
    {
        return new XDSDocumentSource(id, oid);
    }
}
