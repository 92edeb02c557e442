/*
 * Stand-in du signeur CPS (carte de professionnel de santé et sa librairie native, un matériel
 * absent de ces postes) : signe avec une clé RSA qu'il génère lui-même, avec la cryptographie du JDK.
 */
package com.raltafen.acrs.dictao.signature.impl;

import com.raltafen.acrs.dictao.signature.SignPDFInfo;
import com.raltafen.acrs.dictao.signature.SignatureException;
import com.raltafen.acrs.dictao.signature.Signer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Signeur CPS : ajoute à l'en-tête SOAP un élément ds:Signature (empreinte SHA-256 de chaque pièce jointe,
 * signature SHA256withRSA du message et des pièces jointes, clé publique), et ajoute aux PDF une marque
 * de signature en commentaire final.
 */
public class CPSSigner implements Signer
{
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    private KeyPair keyPair;

    public CPSSigner() throws GeneralSecurityException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
    }

    public void setProperties(Properties properties)
    {
        // aucune propriété de l'API n'est utile à ce signeur
    }

    public InputStream signMessage(byte[] soapMessage, Map attachmentsById) throws SignatureException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(soapMessage));
            // l'enveloppe envoyée par l'API porte toujours un en-tête (en-têtes DMP)
            Element header = (Element) envelope.getElementsByTagNameNS(SOAP_NS, "Header").item(0);

            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(soapMessage);
            Element signatureElement = envelope.createElementNS(DSIG_NS, "ds:Signature");
            Element signedInfo = addElement(signatureElement, "SignedInfo", null);
            Map sortedAttachments = new TreeMap(attachmentsById);
            for (Iterator it = sortedAttachments.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry attachment = (Map.Entry) it.next();
                byte[] content = (byte[]) attachment.getValue();
                signature.update(content);
                Element reference = addElement(signedInfo, "Reference", null);
                reference.setAttribute("URI", "cid:" + attachment.getKey());
                addElement(reference, "DigestValue", base64(MessageDigest.getInstance("SHA-256").digest(content)));
            }
            addElement(signatureElement, "SignatureValue", base64(signature.sign()));
            addElement(addElement(signatureElement, "KeyInfo", null), "KeyValue",
                    base64(keyPair.getPublic().getEncoded()));
            header.appendChild(signatureElement);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(envelope), new StreamResult(out));
            return new ByteArrayInputStream(out.toByteArray());
        }
        catch (Exception ex)
        {
            throw new SignatureException("Signature du message impossible : " + ex.getMessage(), ex);
        }
    }

    public byte[] signPDF(byte[] pdf, SignPDFInfo info) throws SignatureException
    {
        try
        {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(pdf);
            String mark = "%CPS-Signature location=" + info.getLocation() + " reason=" + info.getReason()
                    + " value=" + base64(signature.sign()) + "\n";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(pdf);
            out.write(mark.getBytes(StandardCharsets.UTF_8));
            return out.toByteArray();
        }
        catch (Exception ex)
        {
            throw new SignatureException("Signature du PDF impossible : " + ex.getMessage(), ex);
        }
    }

    private static Element addElement(Element parent, String localName, String text)
    {
        Element element = parent.getOwnerDocument().createElementNS(DSIG_NS, "ds:" + localName);
        if (text != null)
            element.setTextContent(text);
        parent.appendChild(element);
        return element;
    }

    private static String base64(byte[] bytes)
    {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
