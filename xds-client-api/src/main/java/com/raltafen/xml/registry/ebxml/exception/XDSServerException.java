/*
 * Holds the four parts of a registry error as passed by the registry service; the error content
 * also serves as the exception message.
 */
package com.raltafen.xml.registry.ebxml.exception;

/**
 * RegistryError renvoyée par le registre dans une réponse en échec.
 */
public class XDSServerException extends XDSJAXRException implements XDSServerExceptionItf
{
    private String errorCode;
    private String codeContext;
    private String location;
    private String content;

    public XDSServerException(String errorCode, String codeContext, String location, String content)
    {
        // The XDS error number stays -1, and the registry's own code is kept separately in
        // errorCode.
        super(content, -1);
        this.errorCode = errorCode;
        this.codeContext = codeContext;
        this.location = location;
        this.content = content;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String getContent()
    {
        return content;
    }

    public String getLocation()
    {
        return location;
    }

    public String getCodeContext()
    {
        return codeContext;
    }
}
