/*
 * Builds XDSAuthor objects after checking the type against XDSAuthorItf.AUTHOR_TYPE_ARRAY, then
 * looks up that type's assigning authority in the nested mapper. The factory and the mapper are
 * each created on their first getInstance call, and the mapper fills its table in its constructor.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.acrs.xds.core.XDSAuthorItf;
import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class XDSAuthorFactory
{
    public static class TypeOIDMapper

    {
        private static TypeOIDMapper m_instance;

        private TypeOIDMapper()
        {
            // TYPE_OID_MAP is a static field, so it is already initialised when this constructor
            // runs, even though it is declared further down.
            TYPE_OID_MAP.put("ADELI", "1.2.250.1.n.rrr");
            TYPE_OID_MAP.put("ADMIN", "1.2.250.1.n.rrr");
        }

        public static TypeOIDMapper getInstance()
        {
            if (m_instance == null)
                m_instance = new TypeOIDMapper();
            return m_instance;
        }

        public String getAssigningAuthorityOID(String type)
            throws XDSException
        {
            String toReturn = (String)TYPE_OID_MAP.get(type);
            // A type that passes the array check in create but has no entry here still fails, with
            // this message.
            if (toReturn == null)
                throw new XDSException("Unknown type :" + type);
            else
                return toReturn;
        }

        private static Map TYPE_OID_MAP = new HashMap();

    }


    private static XDSAuthorFactory m_instance;

    private XDSAuthorFactory()
    {
    }

    public static XDSAuthorFactory getInstance()
    {
        if (m_instance == null)
            m_instance = new XDSAuthorFactory();
        return m_instance;
    }

    public XDSAuthor create(String authorId, String lastName, String firstName, String authorType)
        throws XDSException
    {
        if (!Arrays.asList(XDSAuthorItf.AUTHOR_TYPE_ARRAY).contains(authorType))
            throw new XDSException("Type inconnu pour l'auteur. : " + authorType, XDSException.XDSAUTHOR_WRONG_TYPE_EXCEPTION);
        return new XDSAuthor(authorId, lastName, firstName, TypeOIDMapper.getInstance().getAssigningAuthorityOID(authorType), authorType);
    }

    public XDSAuthor create(String authorId, String authorType)
        throws XDSException
    {
        // The names come from the id, so abc gives last name ABC and first name abc; authorId must
        // not be null.
        return create(authorId, authorId.toUpperCase(), authorId.toLowerCase(), authorType);
    }
}
