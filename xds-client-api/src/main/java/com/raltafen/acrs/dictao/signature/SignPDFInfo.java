/*
 * Holds the location given to the constructor, which has no setter, and an optional reason that
 * stays null until setReason is called.
 */
package com.raltafen.acrs.dictao.signature;

/**
 * Informations portées par la signature d'un document PDF.
 */
public class SignPDFInfo
{
    private String location;
    private String reason;

    public SignPDFInfo(String location)
    {
        this.location = location;
    }

    public String getLocation()
    {
        return location;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }
}
