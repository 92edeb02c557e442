package com.raltafen.xml.registry.ebxml.exception;

/**
 * Erreur renvoyée par le registre (RegistryError ebRS).
 */
public interface XDSServerExceptionItf
{
    String getErrorCode();

    /** @return le texte de l'erreur */
    String getContent();

    String getLocation();

    String getCodeContext();
}
