package com.raltafen.acrs.dictao.signature;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Signeur des messages SOAP et des documents PDF (client lourd).
 * L'implémentation est choisie par SignerInitializer.
 */
public interface Signer
{
    /**
     * @param properties les propriétés de l'API (apiXds.properties)
     */
    void setProperties(Properties properties);

    /**
     * Signe une enveloppe SOAP et ses pièces jointes.
     * @param soapMessage l'enveloppe SOAP, sans pièce jointe
     * @param attachmentsById le contenu (byte[]) de chaque pièce jointe, indexé par son Content-ID sans &lt;&gt;
     * @return l'enveloppe SOAP signée
     */
    InputStream signMessage(byte[] soapMessage, Map attachmentsById) throws SignatureException;

    /**
     * @param pdf le document PDF
     * @param info le lieu et le motif de la signature
     * @return le document PDF signé
     */
    byte[] signPDF(byte[] pdf, SignPDFInfo info) throws SignatureException;
}
