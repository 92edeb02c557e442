// Stand-in for the ebxmlrr JAXR provider: an SQL query.
package com.sun.xml.registry.ebxml;

import javax.xml.registry.JAXRException;
import javax.xml.registry.Query;

public class QueryImpl implements Query {

    private final int type;
    private final String text;

    public QueryImpl(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() throws JAXRException {
        return type;
    }

    public String toString() {
        return text;
    }
}
