/*
 * Builds XDSQueryRequest objects for a given author through one lazily created shared factory
 * instance, optionally presetting the registry URL.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSQueryRequest;

public class XDSQueryRequestFactory {
    private static XDSQueryRequestFactory m_instance;

    private XDSQueryRequestFactory() {
    }

    public static XDSQueryRequestFactory getInstance() {
        if (m_instance == null) {
            m_instance = new XDSQueryRequestFactory();
        }
        return m_instance;
    }

    public XDSQueryRequest create(XDSAuthor auteur) {
        return new XDSQueryRequest(auteur);
    }

    /**
     * Reuses the single-argument create, then sets the registry URL on the new request before
     * returning it.
     */
    public XDSQueryRequest create(String url, XDSAuthor auteur) {
        XDSQueryRequest queryRequest = create(auteur);
        queryRequest.setRegistryURL(url);
        return queryRequest;
    }
}
