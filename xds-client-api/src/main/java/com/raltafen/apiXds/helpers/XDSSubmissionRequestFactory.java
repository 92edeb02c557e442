/*
 * Hands out one shared factory that builds XDSSubmissionRequest objects, either empty or already
 * pointed at a registry URL.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.apiXds.XDSSubmissionRequest;

public class XDSSubmissionRequestFactory {
    private static XDSSubmissionRequestFactory m_instance;

    private XDSSubmissionRequestFactory() {
    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static XDSSubmissionRequestFactory getInstance() {
        if (m_instance == null) {
            m_instance = new XDSSubmissionRequestFactory();
        }
        return m_instance;
    }

    public XDSSubmissionRequest create() {
        return new XDSSubmissionRequest();
    }

    /**
     * Reuses the no-argument create so both overloads build requests the same way, then only sets
     * the registry URL on the result.
     */
    public XDSSubmissionRequest create(String registryUrl) {
        XDSSubmissionRequest submissionRequest = create();
        submissionRequest.setRegistryURL(registryUrl);
        return submissionRequest;
    }
}
