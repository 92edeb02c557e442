package com.raltafen.acrs.xds.core;

import java.util.List;

/**
 * Objet portant les erreurs rencontrées lors de ses traitements.
 */
public interface XDSErrorable
{
    XDSErrorItf getFirstError();

    List getAllErrors();
}
