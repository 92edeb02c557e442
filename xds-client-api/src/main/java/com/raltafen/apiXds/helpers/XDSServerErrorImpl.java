/*
 * Models a server-side error as the inherited number, message and stack plus a parameters string,
 * and renders all four fields in toString.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.acrs.xds.core.XDSServerErrorItf;

import org.apache.commons.lang.builder.ToStringBuilder;

public class XDSServerErrorImpl  extends XDSErrorImpl implements XDSServerErrorItf
{
    private String 	parameters;


    /**
     * Being protected, only subclasses and classes in this package can create instances and fill
     * parameters through the protected setter.
     */
    protected XDSServerErrorImpl() {
    }

    public String getParameters() {
        return parameters;
    }

    protected void setParameters(String parameters) {
        this.parameters = parameters;
    }


    /**
     * Number, message and stack come from the inherited getters, so the output stays in step with
     * the base class fields.
     */
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this).append("number", getNumber()).append("message", getMessage()).append("parameters", getParameters()).append("stack", getStack());
        return builder.toString();
    }
}
