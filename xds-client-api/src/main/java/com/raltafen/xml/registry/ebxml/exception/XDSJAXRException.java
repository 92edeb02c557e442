package com.raltafen.xml.registry.ebxml.exception;

import javax.xml.registry.JAXRException;

/**
 * Erreur JAXR portant un numéro d'erreur XDS.
 */
public class XDSJAXRException extends JAXRException
{
    private int number = -1;

    public XDSJAXRException(String message, int number)
    {
        super(message);
        this.number = number;
    }

    /**
     * @return le numéro de l'erreur, -1 si aucun
     */
    public int getNumber()
    {
        return number;
    }
}
