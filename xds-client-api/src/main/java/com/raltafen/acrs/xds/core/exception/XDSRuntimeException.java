package com.raltafen.acrs.xds.core.exception;

/**
 * Erreur XDS levée hors du circuit des codes retour (par exemple après une soumission réussie).
 */
public class XDSRuntimeException extends XDSException
{
    public XDSRuntimeException(String message, Throwable t, int number)
    {
        super(message, t, number);
    }
}
