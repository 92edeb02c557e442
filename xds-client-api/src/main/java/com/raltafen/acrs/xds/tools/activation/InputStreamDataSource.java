/*
 * Reads a whole stream into memory once when built, then serves new byte-array streams over that
 * copy, so the content can be read any number of times while writing is refused.
 */
package com.raltafen.acrs.xds.tools.activation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * DataSource en lecture seule construite sur un flux : le contenu est lu une fois
 * et peut ensuite être relu autant de fois que nécessaire.
 */
public class InputStreamDataSource implements DataSource
{
    private String name;
    private String contentType;
    private byte[] content;

    public InputStreamDataSource(String name, InputStream inputStream, String contentType) throws IOException
    {
        this.name = name;
        this.contentType = contentType;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int bytesRead;
        // Copies 2048-byte chunks until read returns -1; an empty stream gives a zero-length
        // content array.
        while ((bytesRead = inputStream.read(buf)) != -1)
        {
            buffer.write(buf, 0, bytesRead);
        }
        // The source stream is closed here, so the caller must not reuse it after construction.
        inputStream.close();
        this.content = buffer.toByteArray();
    }

    public InputStream getInputStream() throws IOException
    {
        // Each call returns a new stream positioned at the start, so separate readers never share
        // a read position.
        return new ByteArrayInputStream(content);
    }

    public OutputStream getOutputStream() throws IOException
    {
        throw new IOException("DataSource en lecture seule : " + name);
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getName()
    {
        return name;
    }
}
