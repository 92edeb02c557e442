/*
 * Reads extension=MIME type pairs once, in the constructor, into two maps: one from extension to
 * type for lookups, and one from type to extension for existence checks and for callers of
 * getExtensionMapIndexedByMimeType. One shared instance is built lazily under the class lock. If
 * loading fails, no instance is kept, so a later call tries again.
 */
package com.raltafen.acrs.xds.core;

import com.raltafen.apiXds.XDSException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Types MIME acceptés par le registre, chargés depuis mimetypes.properties (extension=type MIME).
 */
public class MimeTypesLoader
{
    public static final String MIMETYPES_FILENAME = "mimetypes.properties";

    private static MimeTypesLoader m_instance;

    private Map mimeTypeByExtension = new HashMap();
    private Map extensionByMimeType = new HashMap();

    private MimeTypesLoader() throws XDSException
    {
        Properties properties = XDSMetadataCore.load(MIMETYPES_FILENAME);
        for (Iterator it = properties.stringPropertyNames().iterator(); it.hasNext();)
        {
            String extension = (String) it.next();
            String mimeType = properties.getProperty(extension);
            mimeTypeByExtension.put(extension, mimeType);
            // When several extensions share one MIME type, only the one iterated last stays here,
            // and the iteration order of the property-name set is unspecified.
            extensionByMimeType.put(mimeType, extension);
        }
    }

    public static synchronized MimeTypesLoader getInstance()
    {
        if (m_instance == null)
            m_instance = new MimeTypesLoader();
        return m_instance;
    }

    /**
     * @return les extensions de fichier indexées par type MIME
     */
    public Map getExtensionMapIndexedByMimeType()
    {
        // The live map is returned, not a copy, so a caller's changes alter what
        // checkExistenceMimeType accepts.
        return extensionByMimeType;
    }

    /**
     * @throws XDSException (5) si le type MIME n'est pas accepté
     */
    public void checkExistenceMimeType(String mimeType) throws XDSException
    {
        if (!extensionByMimeType.containsKey(mimeType))
            throw new XDSException("Type MIME inconnu : " + mimeType, XDSException.INVALID_DATA_EXCEPTION);
    }

    /**
     * @throws XDSException (5) si l'extension n'est pas connue
     */
    public String getMimeTypeFrom(String extension) throws XDSException
    {
        // Only the argument is lower-cased, so an entry written as "PDF" in the file never
        // matches, and a null extension throws NullPointerException. MIME types are matched
        // exactly, with case kept.
        String mimeType = (String) mimeTypeByExtension.get(extension.toLowerCase());
        if (mimeType == null)
            throw new XDSException("Extension de fichier inconnue : " + extension, XDSException.INVALID_DATA_EXCEPTION);
        return mimeType;
    }
}
