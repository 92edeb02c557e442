package com.raltafen.acrs.dictao.signature;

import com.raltafen.apiXds.util.SignerInitializer;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Accès au signeur et à l'emplacement de la librairie native de signature.
 */
public class SignatureUtil
{
    private static SignatureUtil m_instance;

    private Log log = LogFactory.getLog(getClass());

    private SignatureUtil()
    {
    }

    public static synchronized SignatureUtil getInstance()
    {
        if (m_instance == null)
            m_instance = new SignatureUtil();
        return m_instance;
    }

    /**
     * @return le nom du dossier des librairies natives du système courant (ex. linux-amd64, windows-x86)
     */
    public String getOSLibraryFolderName()
    {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.startsWith("windows"))
            os = "windows";
        else if (os.startsWith("mac"))
            os = "macosx";
        return os.replace(' ', '_') + "-" + System.getProperty("os.arch");
    }

    /**
     * @param signatureApiPath le dossier de la librairie native de signature
     * @throws SignatureException si ce n'est pas un dossier
     */
    public void setSignatureApiPath(String signatureApiPath) throws SignatureException
    {
        if (signatureApiPath == null || !new File(signatureApiPath).isDirectory())
            throw new SignatureException("Dossier de la librairie de signature introuvable : " + signatureApiPath);
        log.debug("Librairie de signature : " + signatureApiPath);
    }

    /**
     * @return le signeur créé par SignerInitializer, null si le client n'est pas lourd
     */
    public Signer getSigner()
    {
        return SignerInitializer.getInstance().getSigner();
    }
}
