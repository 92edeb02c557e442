/*
 * Checks, through the singleton, that code labels, coding schemes, schema identifiers and MIME
 * types come from the classpath property files. It also checks that an unknown code or MIME type
 * is refused with INVALID_DATA_EXCEPTION.
 */
package com.raltafen.acrs.xds.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raltafen.acrs.xds.core.codes.Code;
import com.raltafen.apiXds.XDSException;

import org.junit.Test;

public class XDSMetadataCoreTest
{
    @Test
    public void codeListGivesValueNameAndCodingScheme()
    {
        // The first getInstance call loads both property files, so this test needs the
        // folderCode.EV key on the test classpath.
        Code code = XDSMetadataCore.getInstance().getFolderCodesInitializer().getCode("EV");
        assertEquals("EV", code.getValue());
        assertEquals("Episode de soins", code.getName());
        assertEquals("1.2.250.1.213.1.1.4.6", XDSMetadataCore.getInstance().getFolderCodingScheme());
        assertEquals("urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1", XDSMetadataCore.XDSDOCUMENTENTRY_UUID);
        assertEquals("application/pdf", XDSMetadataCore.getInstance().getMimeTypeFrom("pdf"));
    }

    @Test
    public void unknownCodeOrTypeIsRefused()
    {
        try
        {
            XDSMetadataCore.getInstance().getTypeCodesInitializer().getCode("999");
            fail("code inconnu accepté");
        }
        catch (XDSException ex)
        {
            assertEquals(XDSException.INVALID_DATA_EXCEPTION, ex.getNumber());
        }
        // The second refusal is checked in its own try, so the first catch cannot hide it.
        try
        {
            MimeTypesLoader.getInstance().checkExistenceMimeType("image/png");
            fail("type MIME inconnu accepté");
        }
        catch (XDSException ex)
        {
            assertEquals(XDSException.INVALID_DATA_EXCEPTION, ex.getNumber());
        }
    }
}
