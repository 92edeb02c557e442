package com.raltafen.acrs.xds.core.codes;

import com.raltafen.apiXds.XDSException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Nomenclature XDS chargée depuis le fichier des codes : les clés "liste.codingScheme" donnent
 * le coding scheme de la liste, les clés "liste.valeur" le libellé de chaque code.
 */
public class CodesInitializer
{
    private static final String CODING_SCHEME_KEY = "codingScheme";

    private String listName;
    private String codingScheme;
    private Map codes = new HashMap();

    public CodesInitializer(String listName, Properties properties)
    {
        this.listName = listName;
        String prefix = listName + ".";
        for (Iterator it = properties.stringPropertyNames().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            if (!key.startsWith(prefix))
                continue;
            String value = key.substring(prefix.length());
            if (CODING_SCHEME_KEY.equals(value))
                codingScheme = properties.getProperty(key);
            else
                codes.put(value, new Code(value, properties.getProperty(key)));
        }
    }

    /**
     * @param key la valeur du code
     * @return le code de la nomenclature
     * @throws XDSException (5) si le code est inconnu
     */
    public Code getCode(String key) throws XDSException
    {
        Code code = (Code) codes.get(key);
        if (code == null)
            throw new XDSException("Code inconnu dans la nomenclature " + listName + " : " + key,
                    XDSException.INVALID_DATA_EXCEPTION);
        return code;
    }

    public String getCodingScheme()
    {
        return codingScheme;
    }
}
