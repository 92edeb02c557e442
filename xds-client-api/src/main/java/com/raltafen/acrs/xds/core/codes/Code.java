package com.raltafen.acrs.xds.core.codes;

/**
 * Code d'une nomenclature XDS : sa valeur et son libellé.
 */
public class Code
{
    private String value;
    private String name;

    public Code(String value, String name)
    {
        this.value = value;
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }
}
