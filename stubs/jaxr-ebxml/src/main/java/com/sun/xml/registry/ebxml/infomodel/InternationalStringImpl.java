// Stand-in for the ebxmlrr JAXR provider: an international string reduced to one value.
package com.sun.xml.registry.ebxml.infomodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.LocalizedString;

public class InternationalStringImpl implements InternationalString {

    private String value;

    public InternationalStringImpl(LifeCycleManager lcm) throws JAXRException {
    }

    public String getValue() throws JAXRException {
        return value;
    }

    public void setValue(String value) throws JAXRException {
        this.value = value;
    }

    /** Always empty: the value is kept by getValue(). */
    public Collection getLocalizedStrings() throws JAXRException {
        return new ArrayList();
    }

    public String toString() {
        return value;
    }

    // ---- not used by the client

    public String getValue(Locale locale) throws JAXRException {
        // JAXR keeps one value per locale, but this stub holds a single value for all locales, and
        // each locale-taking method throws UnsupportedOperationException instead of reading or
        // storing it.
        throw new UnsupportedOperationException();
    }

    public void setValue(Locale locale, String value) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void addLocalizedString(LocalizedString localizedString) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void addLocalizedStrings(Collection localizedStrings) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeLocalizedString(LocalizedString localizedString) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public void removeLocalizedStrings(Collection localizedStrings) throws JAXRException {
        throw new UnsupportedOperationException();
    }

    public LocalizedString getLocalizedString(Locale locale, String charsetName) throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
