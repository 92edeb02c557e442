package com.raltafen.acrs.xds.tools.logging;

/**
 * Horodatage nommé, pris à la création de l'objet qui le porte.
 */
public class TimeStamp
{
    private String name;
    private long time = System.currentTimeMillis();

    public TimeStamp(String name)
    {
        this.name = name;
    }
}
