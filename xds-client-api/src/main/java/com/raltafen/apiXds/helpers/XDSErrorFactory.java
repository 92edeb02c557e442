/*
 * Turns exceptions into error objects. createFrom(XDSException) copies the number, the message and
 * the printed stack trace. It then follows the cause chain and converts the first server exception
 * it meets with the XDSServerExceptionItf overload. One instance, with its logger, is made on the
 * first getInstance call.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.acrs.xds.core.XDSErrorItf;
import com.raltafen.acrs.xds.core.XDSServerErrorItf;
import com.raltafen.acrs.xds.core.exception.XDSException;
import com.raltafen.xml.registry.ebxml.exception.XDSServerExceptionItf;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XDSErrorFactory
{
    private  Log log;
    
    private XDSErrorFactory()
    {
        log = LogFactory.getLog(getClass());
    }

    public static XDSErrorFactory getInstance()
    {
        if (m_instance == null)
            m_instance = new XDSErrorFactory();
        return m_instance;
    }

    public XDSErrorItf createFrom(XDSException xex)
    {
        XDSErrorImpl toReturn = new XDSErrorImpl();
        toReturn.setNumber(xex.getNumber());
        toReturn.setMessage(xex.getMessage());
        OutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        xex.printStackTrace(pw);
        // The writer is flushed before the buffer is read; otherwise part of the trace may be
        // missing from the stored text.
        pw.flush();
        toReturn.setStack(baos.toString());
        Throwable exceptionCause = xex.getCause();
        // Only the nearest server exception in the chain is kept; if the chain ends without one,
        // no server cause is set.
        do
        {
            if (exceptionCause == null)
                break;
            if (exceptionCause instanceof XDSServerExceptionItf)
            {
                XDSServerErrorItf errorCause = createFrom((XDSServerExceptionItf)exceptionCause);
                toReturn.setServerCause(errorCause);
                log.debug("createFrom: server cause message=" + errorCause.getMessage());
                break;
            }
            exceptionCause = exceptionCause.getCause();
        } while (true);
        return toReturn;
    }

    public XDSServerErrorItf createFrom(XDSServerExceptionItf serverException)
    {
        XDSServerErrorImpl toReturn = new XDSServerErrorImpl();
        try
        {
            // A code that is null or not numeric, such as E12, is logged as a warning and the
            // number is left unset.
            toReturn.setNumber(Integer.parseInt(serverException.getErrorCode()));
        }
        catch (Exception ex)
        {
            log.warn("Not able to get the code number : " + ex.getMessage());
        }
        toReturn.setMessage(serverException.getContent());
        toReturn.setStack(serverException.getLocation());
        // A server error never carries a server cause of its own.
        toReturn.setServerCause(null);
        toReturn.setParameters(serverException.getCodeContext());
        return toReturn;
    }

    private static XDSErrorFactory m_instance;
    
}
