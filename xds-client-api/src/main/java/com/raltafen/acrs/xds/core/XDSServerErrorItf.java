package com.raltafen.acrs.xds.core;

/**
 * Erreur renvoyée par le registre (RegistryError) : ses paramètres sont le contexte du code d'erreur.
 */
public interface XDSServerErrorItf extends XDSErrorItf
{
    String getParameters();
}
