/*
 * Keeps an ordered list of errors that subclasses add through addError; callers read the whole
 * list or only the earliest entry, and getFirstError returns null while the list is empty.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.acrs.xds.core.XDSErrorItf;
import com.raltafen.acrs.xds.core.XDSErrorable;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultXDSErrorable
    implements XDSErrorable
{
    private List m_errors = new ArrayList();

    public DefaultXDSErrorable()
    {
    }

    public XDSErrorItf getFirstError()
    {
        return m_errors.size() != 0 ? (XDSErrorItf)m_errors.get(0) : null;
    }

    public List getAllErrors()
    {
        return m_errors;
    }

    protected void addError(XDSErrorItf errorItf)
    {
        m_errors.add(errorItf);
    }
}
