package com.raltafen.acrs.xds.core;

/**
 * Erreur XDS : numéro, message, pile et éventuelle cause renvoyée par le registre.
 */
public interface XDSErrorItf
{
    int getNumber();

    String getMessage();

    String getStack();

    XDSServerErrorItf getServerCause();
}
