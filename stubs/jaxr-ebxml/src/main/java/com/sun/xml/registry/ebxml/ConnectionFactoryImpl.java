// Stand-in for the ebxmlrr JAXR provider: the connection factory (only the query manager URL is used).
package com.sun.xml.registry.ebxml;

import java.util.Collection;
import java.util.Properties;

import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.FederatedConnection;
import javax.xml.registry.JAXRException;

public class ConnectionFactoryImpl extends ConnectionFactory {

    private Properties properties = new Properties();

    public ConnectionFactoryImpl() {
    }

    public void setProperties(Properties properties) throws JAXRException {
        this.properties = properties == null ? new Properties() : properties;
    }

    public Properties getProperties() throws JAXRException {
        return properties;
    }

    public Connection createConnection() throws JAXRException {
        String url = properties.getProperty("javax.xml.registry.queryManagerURL");
        if (url == null) {
            throw new JAXRException("javax.xml.registry.queryManagerURL is not set");
        }
        return new ConnectionImpl(url);
    }

    public FederatedConnection createFederatedConnection(Collection connections) throws JAXRException {
        throw new UnsupportedOperationException();
    }
}
