/*
 * A checked exception carrying a message, optionally with the cause that raised it.
 */
package com.raltafen.acrs.dictao.signature;

/**
 * Erreur de signature.
 */
public class SignatureException extends Exception
{
    public SignatureException(String message)
    {
        super(message);
    }

    public SignatureException(String message, Throwable t)
    {
        super(message, t);
    }
}
