/*
 * With rights checking switched on through the shared properties, only the document's own author
 * may change its confidentiality code. Another professional and an ADMIN-type author are each
 * refused with their own code, and the writer succeeds. The switch is set back to false in
 * finally, so other tests run without the check. The final read confirms the writer's change
 * reached the registry.
 */
package com.raltafen.apiXds;

import static org.junit.Assert.assertEquals;

import com.raltafen.apiXds.main.helpers.MockObjectFactory;
import com.raltafen.apiXds.util.PropertiesLoader;

import org.junit.Test;

public class XDSUpdateRequestTest extends RegistryTestSupport
{
    @Test
    public void rightCheckerDecidesWhoChangesTheConfidentiality()
    {
        String patientId = newPatientId();
        XDSPatient patient = patient(patientId);
        XDSAuthor writer = author("99000005", "ADELI");
        XDSDocumentEntry submitted = submitDocument(writer, patient, "0");
        XDSDocumentEntry registered = (XDSDocumentEntry) documents(writer, patientId).get(0);

        PropertiesLoader.getInstance().getProperties().setProperty("xds-dmp.api.checkrights", "true");
        try
        {
            XDSUpdateRequest byOther = new XDSUpdateRequest(url(), author("99000006", "ADELI"));
            assertEquals(XDSException.UPDATE_CONFIDENTIALITYCODE_NOT_AUTHOR_EXCEPTION,
                    byOther.updateConfidentialityCode(registered, "1"));
            XDSUpdateRequest byAdmin = new XDSUpdateRequest(url(), author("ADM1", "ADMIN"));
            assertEquals(XDSException.UPDATE_CONFIDENTIALITYCODE_ADMIN_NOT_ALLOWED,
                    byAdmin.updateConfidentialityCode(registered, "1"));
            XDSUpdateRequest byWriter = new XDSUpdateRequest(url(), writer);
            // The writer's update uses the overload that finds the entry by unique id, source and
            // patient instead of taking the registered entry.
            assertEquals(0, byWriter.updateConfidentialityCode(submitted.getUniqueId(),
                    MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE, new XDSPatient(patientId, AUTHORITY), "1"));
        }
        finally
        {
            PropertiesLoader.getInstance().getProperties().setProperty("xds-dmp.api.checkrights", "false");
        }
        assertEquals("1", ((XDSDocumentEntry) documents(writer, patientId).get(0)).getConfidentialityCode());
    }
}
