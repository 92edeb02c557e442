/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package com.raltafen.acrs.xds.core;

public interface XDSDocumentSourceItf
{
}
