/*
 * Builds HL7-style text fragments for patient data. The PID methods put a field label such as
 * PID-11| first and join components with the caret separator. A separator is written even for an
 * empty component, so later components keep their positions. Both identifier layouts place
 * formatHDAuthority's output in the fourth component and end with the ISCode type. A single
 * instance is created by the first getInstance call, and the class holds no other mutable state.
 */
package com.raltafen.apiXds.helpers;

import com.raltafen.apiXds.XDSPatient;

import java.util.List;

public class HL7Formatter
{
    public static class ISCode
    {
        public static final String PI = "PI";
    }


    private static HL7Formatter instance;
    public static final String HL7_SEPARATOR = "^";
    public static final String EMPTY_STRING = "";

    private HL7Formatter()
    {
    }

    public static HL7Formatter getInstance()
    {
        if (instance == null)
            instance = new HL7Formatter();
        return instance;
    }

    public String formatMaritalStatusPID(XDSPatient.MaritalStatus status)
    {
        return "PID-16|" + status.getHL7Code();
    }

    /**
     * With id 123 and authority A the result is 123^^^&A&ISO^PI: the three separators leave two
     * empty components before the authority.
     */
    public String formatPatientIdentifierCX(String id, String assigningAuthority)
    {
        return (new StringBuffer(id)).append(HL7_SEPARATOR).append(HL7_SEPARATOR).append(HL7_SEPARATOR).append(formatHDAuthority(assigningAuthority)).append(HL7_SEPARATOR).append(ISCode.PI).toString();
    }

    public String formatUpdateIdCVPID(String id, String assigningAuthority)
    {
        return "PID-3|" + id + HL7_SEPARATOR + HL7_SEPARATOR + HL7_SEPARATOR + formatHDAuthority(assigningAuthority) + HL7_SEPARATOR + ISCode.PI;
    }

    /**
     * Authority A gives &A&ISO, which is an empty first subcomponent, then the authority, then
     * ISO.
     */
    public String formatHDAuthority(String authority)
    {
        return "&" + authority + "&ISO";
    }

    public String formatNamePID(List names)
    {
        // A null or empty list gives the empty string, not null, unlike formatBirthPID and
        // formatSexPID.
        if (names == null || names.isEmpty())
            return EMPTY_STRING;
        String toReturn = EMPTY_STRING;
        for (int i = 0; i < names.size(); i++)
        {
            // Only the first name gets the label; later names are joined with ~, so [X, Y] gives
            // PID-5|X~Y.
            if (i == 0)
                toReturn = "PID-5|";
            else
                toReturn += "~";
            toReturn += names.get(i);
        }

        return toReturn;
    }

    public String formatBirthPID(String birthDate)
    {
        if (birthDate != null && birthDate.length() != 0)
            return "PID-7|" + birthDate;
        else
            return null;
    }

    public String formatPhonePID(String phoneNumber)
    {
        return "PID-13|" + phoneNumber;
    }

    public String formatSexPID(String sex)
    {
        if (sex != null && sex.length() != 0)
            return "PID-8|" + sex;
        else
            return null;
    }

    public String formatBirthAddressPID(String city, int departement)
    {
        StringBuffer ret = new StringBuffer("PID-23|");
        ret.append(HL7_SEPARATOR);
        ret.append(HL7_SEPARATOR);
        if (city != null)
            ret.append(city);
        ret.append(HL7_SEPARATOR);
        ret.append(HL7_SEPARATOR);
        // Zero or a negative value leaves this component empty, so city C with 0 gives
        // PID-23|^^C^^^FR^N.
        if (departement > 0)
            ret.append(departement);
        ret.append(HL7_SEPARATOR);
        ret.append("FR");
        ret.append(HL7_SEPARATOR);
        ret.append("N");
        return ret.toString();
    }

    public String formatAddressPID(XDSPatient.Address address, XDSPatient.AddressType type)
    {
        StringBuffer ret = new StringBuffer("PID-11|");
        ret.append(address.getAddress1());
        ret.append(HL7_SEPARATOR);
        // When an optional part is null it is left empty, but its separator is still written.
        if (address.getAddress2() != null)
            ret.append(address.getAddress2());
        ret.append(HL7_SEPARATOR);
        ret.append(address.getCity());
        ret.append(HL7_SEPARATOR);
        ret.append(HL7_SEPARATOR);
        ret.append(address.getZipCode());
        ret.append(HL7_SEPARATOR);
        if (address.getCountry() != null)
            ret.append(address.getCountry());
        ret.append(HL7_SEPARATOR);
        ret.append(type.getHL7Code());
        return ret.toString();
    }

}
