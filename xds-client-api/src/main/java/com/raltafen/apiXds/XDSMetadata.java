package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSMetadataCore;
import com.raltafen.acrs.xds.core.XDSMetadataItf;

public class XDSMetadata extends XDSMetadataCore implements XDSMetadataItf
{
    public static XDSMetadataCore getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new XDSMetadata();
            try{
                loadUUIDs();
            }catch( XDSException  xex){
                throw new RuntimeException(xex);
            }
        }
        return m_instance;
    }       
}
