/*
 * Hands out one shared factory instance, created on the first getInstance call, whose create
 * method builds an XDSFolder from a unique id and its document source.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSException;
import com.raltafen.apiXds.XDSFolder;

public class XDSFolderFactory {
    private static XDSFolderFactory instance;

    private XDSFolderFactory() {
    }

    public static XDSFolderFactory getInstance() {
        if (instance == null) {
            instance = new XDSFolderFactory();
        }
        return instance;
    }

    /**
     * Passes both arguments straight to the XDSFolder constructor, and any XDSException it raises
     * reaches the caller unchanged.
     */
    public XDSFolder create(String uniqueId, XDSDocumentSource documentSource) throws XDSException {
        return new XDSFolder(uniqueId, documentSource);
    }
}
