package com.raltafen.acrs.xds.core.exception;

/**
 * Exception de base de l'API XDS, portant un numéro d'erreur
 * (voir les codes de com.raltafen.apiXds.XDSException).
 */
public class XDSException extends RuntimeException
{
    private int number = -1;

    public XDSException()
    {
        super();
    }

    public XDSException(String message)
    {
        super(message);
    }

    public XDSException(String message, int number)
    {
        super(message);
        this.number = number;
    }

    public XDSException(Throwable t)
    {
        super(t);
    }

    public XDSException(String message, Throwable t)
    {
        super(message, t);
    }

    public XDSException(String message, Throwable t, int number)
    {
        super(message, t);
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
