// Stand-in for the ebxmlrr JAXR provider: in-memory content of a repository item read from a response.
package com.sun.xml.registry.ebxml.infomodel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

class BytesDataSource implements DataSource {

    private final byte[] bytes;
    private final String contentType;
    private final String name;

    BytesDataSource(byte[] bytes, String contentType, String name) {
        this.bytes = bytes;
        this.contentType = contentType == null ? "application/octet-stream" : contentType;
        this.name = name;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException("read-only content");
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }
}
