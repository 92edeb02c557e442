/*
 * Builds validated XDS document entries through one shared factory instance. The instance is
 * created on the first call to getInstance and reused after that. create builds the entry, then
 * reads the errors the entry recorded, and either returns the entry or turns the first error into
 * an XDSException.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSException;

import java.util.Date;

public class XDSDocumentEntryFactory
{
    /**
     * Stays null until the first getInstance call and holds the one factory after that.
     */
    private static XDSDocumentEntryFactory m_instance;

    private XDSDocumentEntryFactory()
    {
    }

    public static XDSDocumentEntryFactory getInstance()
    {
        if (m_instance == null)
            m_instance = new XDSDocumentEntryFactory();
        return m_instance;
    }

    /**
     * Passes all thirteen arguments to the entry constructor unchanged, so their order must match
     * that constructor.
     */
    public XDSDocumentEntry create(String title, String classCode, String typeCode, String healthCareFacilityTypeCode, String practiceSettingCode, Date creationTime, String confidentialityCode, String languageCode, String formatCode, String uniqueId,
            XDSDocumentSource documentSource, String filename, String mimeType)
        throws XDSException
    {
        XDSDocumentEntry xdsDoc = new XDSDocumentEntry(title, classCode, typeCode, healthCareFacilityTypeCode, practiceSettingCode, creationTime, confidentialityCode, languageCode, formatCode, uniqueId, documentSource, filename, mimeType);
        // Any recorded error rejects the entry, but only the first error's message goes into the
        // exception, and any later errors are dropped.
        if (xdsDoc.getAllErrors().size() > 0)
            throw new XDSException(xdsDoc.getFirstError().getMessage());
        else
            return xdsDoc;
    }
}
