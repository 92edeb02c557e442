/*
 * Lazily creates the shared metadata instance under a lock on XDSMetadataCore.class, loading the
 * UUIDs first. A load failure is rethrown unchecked and leaves the instance unset, so a later call
 * retries.
 */
package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.acrs.xds.core.XDSMetadataItf;

public class XDSMetadata extends XDSMetadataCore implements XDSMetadataItf
{
    public static XDSMetadataCore getInstance()
    {
        synchronized (XDSMetadataCore.class)
        {
            if (m_instance == null)
            {
                try{
                    loadUUIDs();
                }catch( XDSException  xex){
                    throw new RuntimeException(xex);
                }
                m_instance = new XDSMetadata();
            }
            return m_instance;
        }
    }       
}
