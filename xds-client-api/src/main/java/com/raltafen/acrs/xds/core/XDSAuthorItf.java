package com.raltafen.acrs.xds.core;

/**
 * Auteur d'une requête XDS.
 */
public interface XDSAuthorItf
{
    /** Types d'identifiant d'auteur : professionnel (ADELI), patient (AQS), administrateur (ADMIN) */
    String[] AUTHOR_TYPE_ARRAY = {"ADELI", "AQS", "ADMIN"};

    String getAuthorPerson();

    String getNetworkId();
}
