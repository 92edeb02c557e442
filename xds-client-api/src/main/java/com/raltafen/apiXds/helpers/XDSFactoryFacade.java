/*
 * Puts the helper factories behind static methods; each one forwards its arguments to the matching
 * singleton's create or init and returns the result. The facade holds no state.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentSource;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.XDSSubmissionRequest;
import com.raltafen.apiXds.XDSSubmissionSet;
import com.raltafen.apiXds.util.HTTPProxyInitializer;

import java.util.Date;

/**
 * <b>ATTENTION: n'utiliser que les méthodes statiques.</b>
 */
public class XDSFactoryFacade
{

    /**
     * <b>ATTENTION: n'utiliser que les méthodes statiques.</b>
     */
    public XDSFactoryFacade()
    {
    }

    public static XDSAuthor createAuthor(String authorId, String lastName, String firstName, String authorType)
    {
        // An author type outside the allowed list, or one without an assigning authority, raises
        // XDSException from XDSAuthorFactory.
        return XDSAuthorFactory.getInstance().create(authorId, lastName, firstName, authorType);
    }

    public static XDSAuthor createAuthor(String authorId, String authorType)
    {
        // The last and first names are derived from authorId as upper-case and lower-case copies.
        return XDSAuthorFactory.getInstance().create(authorId, authorType);
    }

    /**
     * The submission time is used as given, whereas the consent flow stamps the current time.
     */
    public static XDSSubmissionSet createSubmissionSet(String uniqueId, String contentTypeCode, Date submissionTime, XDSDocumentSource docSource)
    {
        return XDSSubmissionSetFactory.getInstance().create(uniqueId, contentTypeCode, submissionTime, docSource);
    }

    public static void initProxy(String proxyHost, String proxyPort, String httpsProxyHost, String httpsProxyPort)
    {
        // Passes the HTTP and HTTPS proxy host and port pairs to HTTPProxyInitializer.
        HTTPProxyInitializer.getInstance().init(proxyHost, proxyPort, httpsProxyHost, httpsProxyPort);
    }

    public static XDSSubmissionRequest createSubmissionRequest(String URL)
    {
        return XDSSubmissionRequestFactory.getInstance().create(URL);
    }

    public static XDSDocumentSource createDocumentSource(String id, String oid)
    {
        return XDSDocumentSourceFactory.getInstance().create(id, oid);
    }

    public static XDSQueryRequest createQueryRequest(String url, XDSAuthor auteur)
    {
        return XDSQueryRequestFactory.getInstance().create(url, auteur);
    }
}
