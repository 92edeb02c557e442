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
        return (new StringBuffer("PID-16|")).append(status.getHL7Code()).toString();
    }

    public String formatPatientIdentifierCX(String id, String assigningAuthority)
    {
        return (new StringBuffer(id)).append("^").append("^").append("^").append(formatHDAuthority(assigningAuthority)).append("^").append("PI").toString();
    }

    public String formatUpdateIdCVPID(String id, String assigningAuthority)
    {
        return (new StringBuffer("PID-3|")).append(id).append("^").append("^").append("^").append(formatHDAuthority(assigningAuthority)).append("^").append("PI").toString();
    }

    public String formatHDAuthority(String authority)
    {
        return (new StringBuilder()).append("&").append(authority).append("&ISO").toString();
    }

    public String formatNamePID(List names)
    {
        if (names == null || names.isEmpty())
            return "";
        String toReturn = "";
        for (int i = 0; i < names.size(); i++)
        {
            if (i == 0)
                toReturn = "PID-5|";
            else
                toReturn = (new StringBuilder()).append(toReturn).append("~").toString();
            toReturn = (new StringBuilder()).append(toReturn).append(names.get(i)).toString();
        }

        return toReturn;
    }

    public String formatBirthPID(String birthDate)
    {
        if (birthDate != null && birthDate.length() != 0)
            return (new StringBuilder()).append("PID-7|").append(birthDate).toString();
        else
            return null;
    }

    public String formatPhonePID(String phoneNumber)
    {
        return (new StringBuffer("PID-13|")).append(phoneNumber).toString();
    }

    public String formatSexPID(String sex)
    {
        if (sex != null && sex.length() != 0)
            return (new StringBuilder()).append("PID-8|").append(sex).toString();
        else
            return null;
    }

    public String formatBirthAddressPID(String city, int departement)
    {
        StringBuffer ret = new StringBuffer("PID-23|");
        ret.append("^");
        ret.append("^");
        if (city != null)
            ret.append(city);
        ret.append("^");
        ret.append("^");
        if (departement > 0)
            ret.append(departement);
        ret.append("^");
        ret.append("FR");
        ret.append("^");
        ret.append("N");
        return ret.toString();
    }

    public String formatAddressPID(XDSPatient.Address address, XDSPatient.AddressType type)
    {
        StringBuffer ret = new StringBuffer("PID-11|");
        ret.append(address.getAddress1());
        ret.append("^");
        if (address.getAddress2() != null)
            ret.append(address.getAddress2());
        ret.append("^");
        ret.append(address.getCity());
        ret.append("^");
        ret.append("^");
        ret.append(address.getZipCode());
        ret.append("^");
        if (address.getCountry() != null)
            ret.append(address.getCountry());
        ret.append("^");
        ret.append(type.getHL7Code());
        return ret.toString();
    }

}
