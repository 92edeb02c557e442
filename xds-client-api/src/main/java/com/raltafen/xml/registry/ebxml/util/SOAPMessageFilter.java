package com.raltafen.xml.registry.ebxml.util;

import com.raltafen.acrs.xds.core.exception.XDSException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Filtre appliqué à chaque message SOAP envoyé au registre.
 */
public interface SOAPMessageFilter
{
    /**
     * @param message le message à envoyer
     * @return le message filtré (le même ou un nouveau message)
     */
    SOAPMessage filter(SOAPMessage message) throws SOAPException, XDSException;
}
