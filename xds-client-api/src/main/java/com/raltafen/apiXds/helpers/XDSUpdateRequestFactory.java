/*
 * Builds XDSUpdateRequest objects for a given author through one lazily created shared factory,
 * with an overload that also sets the registry URL.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSUpdateRequest;

public class XDSUpdateRequestFactory {
    private static XDSUpdateRequestFactory instance;

    private XDSUpdateRequestFactory() {}

    public static XDSUpdateRequestFactory getInstance() {
        if (instance == null)
            instance = new XDSUpdateRequestFactory();
        return instance;
    }

    public XDSUpdateRequest create(XDSAuthor auteur) {
        return new XDSUpdateRequest(auteur);
    }

    /**
     * Constructs the request directly instead of going through the one-argument create, then sets
     * the URL before returning it.
     */
    public XDSUpdateRequest create(String url, XDSAuthor auteur) {
        XDSUpdateRequest updateRequest = new XDSUpdateRequest(auteur);
        updateRequest.setRegistryURL(url);
        return updateRequest;
    }
}
