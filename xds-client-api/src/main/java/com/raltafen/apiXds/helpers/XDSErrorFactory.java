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
        pw.flush();
        toReturn.setStack(baos.toString());
        Throwable exceptionCause = xex.getCause();
        do
        {
            if (exceptionCause == null)
                break;
            if (exceptionCause instanceof XDSServerExceptionItf)
            {
                XDSServerErrorItf errorCause = createFrom((XDSServerExceptionItf)exceptionCause);
                toReturn.setServerCause(errorCause);
                log.debug((new StringBuilder()).append("createFrom: server cause message=").append(errorCause.getMessage()).toString());
                break;
            }
            exceptionCause = exceptionCause.getCause();
        } while (true);
        return toReturn;
    }

    public XDSServerErrorItf createFrom(XDSServerExceptionItf xsx)
    {
        XDSServerErrorImpl toReturn = new XDSServerErrorImpl();
        try
        {
            toReturn.setNumber(Integer.parseInt(xsx.getErrorCode()));
        }
        catch (Exception ex)
        {
            log.warn((new StringBuilder()).append("Not able to get the code number : ").append(ex.getMessage()).toString());
        }
        toReturn.setMessage(xsx.getContent());
        toReturn.setStack(xsx.getLocation());
        toReturn.setServerCause(null);
        toReturn.setParameters(xsx.getCodeContext());
        return toReturn;
    }

    private static XDSErrorFactory m_instance;
    
}
