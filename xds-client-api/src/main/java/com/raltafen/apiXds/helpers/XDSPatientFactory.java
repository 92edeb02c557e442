/*
 * Hands out one lazily created shared factory whose create method builds an XDSPatient from a
 * patient identifier and an affinity domain OID.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.apiXds.XDSPatient;

public class XDSPatientFactory {
    private static XDSPatientFactory m_instance;

    private XDSPatientFactory() {
    }

    public static XDSPatientFactory getInstance() {
        if (m_instance == null) {
            m_instance = new XDSPatientFactory();
        }
        return m_instance;
    }

    public XDSPatient create(String ipp, String affinityDomainOID) {
        return new XDSPatient(ipp, affinityDomainOID);
    }
}
