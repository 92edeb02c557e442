/*
 * Checks document entry metadata without a registry: validation of a mock entry and of one built
 * with a blank mandatory field, refusal to sign non-PDF content, and round trips of the author and
 * patient HL7 composite strings. Every entry is built from the shared mock factory and one default
 * document source, so the expected unique-id prefix follows from that source.
 */
package com.raltafen.apiXds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raltafen.acrs.xds.core.XDSErrorItf;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.util.Date;

import org.junit.Test;

public class XDSDocumentEntryTest
{
    /**
     * Shared by all three tests, so the entries built here and the expected uniqueIdUID prefix
     * come from the same source.
     */
    private static final XDSDocumentSource SOURCE = MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE;

    @Test
    public void mockDocumentEntryIsValidAndAnEmptyMandatoryFieldIsError5()
    {
        XDSDocumentEntry valid = MockObjectFactory.getInstance().createDocumentEntry(RegistryTestSupport.SAMPLE, SOURCE);
        assertTrue(valid.isValid());
        assertTrue(valid.getAllErrors().isEmpty());
        // The composite id is the source OID wrapped as &OID&ISO^ followed by the bare unique id,
        // so it changes if the default source's OID changes.
        assertEquals("&1.2.250.1.Raltafen.D2R2&ISO^" + valid.getUniqueId(), valid.getUniqueIdUID());

        // Only the eighth argument is empty, so the error code checked below comes from that
        // single blank field.
        XDSDocumentEntry noLanguage = new XDSDocumentEntry("Examen", "10", "103", "Clinique", "G\u00e9n\u00e9raliste",
                new Date(), "0", "", "Affichable", "42", SOURCE, RegistryTestSupport.SAMPLE, "application/pdf");
        assertEquals(XDSException.INVALID_DATA_EXCEPTION, ((XDSErrorItf) noLanguage.getFirstError()).getNumber());
    }

    @Test
    public void signPDFRefusesANonPDFDocument()
    {
        // A .txt file gives a non-PDF entry, so signPDF must throw; reaching fail() means the
        // content-type check was skipped.
        XDSDocumentEntry text = MockObjectFactory.getInstance().createDocumentEntry("notes.txt", SOURCE);
        try
        {
            text.signPDF(true, "Bordeaux");
            fail("signature d'un document non PDF acceptée");
        }
        catch (XDSException ex)
        {
            assertEquals(XDSException.XDSCONTENT_SIGN_PDF_EXCEPTION, ex.getNumber());
        }
    }

    @Test
    public void authorAndPatientHL7StringsAreReadBack()
    {
        XDSAuthor author = new XDSAuthor("99000001", "DUPONT", "Jean", "1.2.250.1.n.rrr", "ADELI");
        XDSAuthor readBack = new XDSAuthor();
        readBack.initAuthorPerson(author.getAuthorPerson());
        // Components are split by ^ with empty ones kept, which puts the &OID&ISO assigning
        // authority ninth and the id type thirteenth.
        assertEquals("99000001^DUPONT^Jean^^^^^^&1.2.250.1.n.rrr&ISO^^^^ADELI", author.getAuthorPerson());
        assertEquals("99000001", readBack.getId());
        assertEquals("DUPONT", readBack.getLastName());
        assertEquals("Jean", readBack.getFirstName());
        assertEquals("ADELI", readBack.getIdType());

        XDSPatient patient = new XDSPatient("123456", "1.2.250.1.CV");
        patient.setPatientSourceId("IPL7", SOURCE);
        XDSPatient patientReadBack = new XDSPatient("123456", "1.2.250.1.CV");
        // initPatientSourceId parses the CX string that setPatientSourceId produced, so the pair
        // must give back the same IPL and an identical string.
        patientReadBack.initPatientSourceId(patient.getSourceIdCX());
        assertEquals("IPL7", patientReadBack.getIPL());
        assertEquals(patient.getSourceIdCX(), patientReadBack.getSourceIdCX());
        assertEquals("123456", XDSPatient.getIPP(patient.getIdCX()));
        assertEquals("1.2.250.1.CV", XDSPatient.getAffinityDomainOID(patient.getIdCX()));
        // setBirthDate reports bad input by return code rather than by exception; month 14 makes
        // the date impossible.
        assertEquals(XDSException.INVALID_DATEFORMAT_EXCEPTION, patient.setBirthDate("19841428"));
    }
}
