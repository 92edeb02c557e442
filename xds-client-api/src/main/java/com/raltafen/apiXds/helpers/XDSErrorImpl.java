/*
 * Holds the details of an XDS error behind XDSErrorItf: a number, a message, a stack text and an
 * optional server-side cause. Anyone can read the fields through public getters. Only code in this
 * package or a subclass can set them, because the setters are protected.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.acrs.xds.core.XDSErrorItf;
import com.raltafen.acrs.xds.core.XDSServerErrorItf;

import org.apache.commons.lang.builder.ToStringBuilder;

public class XDSErrorImpl
    implements XDSErrorItf
{

    protected XDSErrorImpl()
    {
        // Starts at -1, so a reader can tell that setNumber was never called.
        number = -1;
    }

    public String getStack()
    {
        return stack;
    }

    protected void setStack(String stack)
    {
        this.stack = stack;
    }

    public int getNumber()
    {
        return number;
    }

    protected void setNumber(int number)
    {
        this.number = number;
    }

    public String getMessage()
    {
        return message;
    }

    protected void setMessage(String message)
    {
        this.message = message;
    }

    public XDSServerErrorItf getServerCause()
    {
        return cause;
    }

    protected void setServerCause(XDSServerErrorItf cause)
    {
        this.cause = cause;
    }

    public String toString()
    {
        // Uses Commons Lang ToStringBuilder to list number, message and stack. The server cause is
        // left out of the text.
        ToStringBuilder builder = (new ToStringBuilder(this)).append("number", getNumber()).append("message", getMessage()).append("stack", getStack());
        return builder.toString();
    }

    private String stack;
    private int number;
    private String message;
    private XDSServerErrorItf cause;
}
