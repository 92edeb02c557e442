/*
 * Integration tests that submit to the registry at url() and read it back through XDSQueryRequest.
 * Each test starts with a fresh patient id, so counts are not disturbed by earlier runs or other
 * tests. It submits through helpers inherited from RegistryTestSupport, then checks that each
 * criterion finds the submission and that a different value finds nothing. Some failures throw
 * XDSException, while others return a code and keep the error on the request, so a new request is
 * built before each expected failure is read.
 */
package com.raltafen.apiXds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltafen.apiXds.main.executors.SubmitFolderExecutor;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class XDSQueryRequestTest extends RegistryTestSupport
{
    /**
     * One querying author for the tests; the hiding test uses other author ids to see what someone
     * else receives.
     */
    private final XDSAuthor author = author(AUTHOR_ID, "ADELI");

    /**
     * Formats now plus the offset with the library date-time pattern in UTC; the folder
     * update-time bounds below use it, while local() gives the same instant in the default zone.
     */
    private static String utc(long offsetMillis)
    {
        SimpleDateFormat format = new SimpleDateFormat(Util.DATE_TIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    private static String local(long offsetMillis)
    {
        return Util.getInstance().formatDateTime(new Date(System.currentTimeMillis() + offsetMillis));
    }

    @Test
    public void documentsAreSelectedByEachCriterion()
    {
        String patientId = newPatientId();
        XDSPatient patient = new XDSPatient(patientId, AUTHORITY);
        XDSDocumentEntry submitted = MockObjectFactory.getInstance().createDocumentEntry(SAMPLE,
                MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE);
        submitted.addEventCode("E1", "Radiographie", "1.2.250.1.213.2.5");
        submit(author, patient(patientId), submitted);
        XDSQueryRequest query = new XDSQueryRequest(url(), author);
        // A day in milliseconds; now minus and plus one day bracket a submission made moments
        // earlier.
        long day = 24L * 3600 * 1000;

        assertEquals(1, query.getXDSDocumentEntryListByType(patient, "103").size());
        assertEquals(0, query.getXDSDocumentEntryListByType(patient, "909").size());
        assertEquals(1, query.getXDSDocumentEntryListByEvent(patient, "E1").size());
        assertEquals(0, query.getXDSDocumentEntryListByEvent(patient, "E2").size());
        assertEquals(1, query.getXDSDocumentEntryList(patient, local(-day), local(day)).size());
        // A start bound a day ahead excludes a document created now; an empty string is passed for
        // the end bound.
        assertEquals(0, query.getXDSDocumentEntryList(patient, local(day), "").size());
        // With the other criteria empty only the author filters, so a different author id must
        // give zero.
        assertEquals(1, query.getXDSDocumentEntryListByCriteria(patient, "", "", "", "", "", "", author).size());
        assertEquals(0, query.getXDSDocumentEntryListByCriteria(patient, "", "", "", "", "", "",
                author("99000002", "ADELI")).size());
        // Code AU with the same author and day window finds the one set the submission created.
        assertEquals(1, query.getXDSSubmSetListByCriteria(patient, "AU", author, local(-day), local(day)).size());
        assertEquals("1.2.250.1.Raltafen.D2R2", ((XDSSubmissionSet) query.getXDSSubmissionSetList(patient).get(0)).sourceOID);
        // Code OD with a null author and empty dates finds nothing, since this patient's only set
        // matched AU above.
        assertEquals(0, query.getXDSSubmSetListByCriteria(patient, "OD", null, "", "").size());

        XDSDocumentEntry byUniqueId = query.getXDSDocumentEntryByUniqueId(submitted.getUniqueId(),
                MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE, patient);
        // The event code added before submission must come back on the entry fetched by unique id.
        assertEquals("E1", byUniqueId.getEventCodeList().get(0));
        assertEquals(byUniqueId.getUUID(),
                query.getXDSDocumentEntryByUuid(byUniqueId.getUUID(), new String[] {"Approved", "Deprecated"}).getUUID());
        assertNull(query.getXDSDocumentEntryParent(byUniqueId.getUUID(), "RPLC"));
        // With only Deprecated allowed, the approved entry must not be found, and the lookup
        // throws with the invalid-UUID message prefix instead of returning null.
        try
        {
            query.getXDSDocumentEntryByUuid(byUniqueId.getUUID(), new String[] {"Deprecated"});
            throw new AssertionError("document approuvé trouvé parmi les documents dépréciés");
        }
        catch (XDSException expected)
        {
            assertTrue(expected.getMessage().startsWith(XDSException.INVALID_UUID_EXCEPTION_MSG));
        }

        // send returns a code, 0 when the raw SQL runs.
        assertEquals(0, query.send("SELECT * FROM ExtrinsicObject eo WHERE eo.id = '" + byUniqueId.getUUID() + "'", 2));
        // A blank query is refused with its own code.
        assertEquals(XDSException.EMPTY_SQLQUERY_EXCEPTION, new XDSQueryRequest(url(), author).send(" ", 2));
        XDSQueryRequest failing = new XDSQueryRequest(url(), author);
        // An unknown table reaches the registry, whose answer is kept as the first error's server
        // cause with status 400.
        assertEquals(XDSException.INVALID_SQLQUERY_EXCEPTION, failing.send("SELECT * FROM NoSuchTable", 2));
        assertEquals(400, failing.getFirstError().getServerCause().getNumber());
    }

    @Test
    public void folderLastUpdateTimeFollowsItsDocumentsAndFiltersTheList() throws Exception
    {
        String patientId = newPatientId();
        XDSPatient patient = new XDSPatient(patientId, AUTHORITY);
        // SubmitFolderExecutor creates one folder for the new patient, so get(0) below is that
        // folder.
        configure(new SubmitFolderExecutor(), patientId).execute();
        XDSQueryRequest query = new XDSQueryRequest(url(), author);
        XDSFolder created = (XDSFolder) query.getXDSFolderList(patient).get(0);
        long minute = 60 * 1000;
        assertEquals("1.2.250.1.Raltafen.D2R2", created.sourceOID);

        // A one-minute UTC window around now contains the folder's creation time, while a start
        // one minute ahead does not.
        assertEquals(1, query.getXDSFolderListByCriteria(patient, "EV", utc(-minute), utc(minute)).size());
        assertEquals(0, query.getXDSFolderListByCriteria(patient, "EV", utc(minute), "").size());
        XDSQueryRequest impossibleDate = new XDSQueryRequest(url(), author);
        // Month 13 is impossible; the error is read afterwards through GetErrorNumber, not caught
        // as an exception.
        impossibleDate.getXDSFolderListByCriteria(patient, "EV", "20261332000000", "");
        assertEquals(XDSException.INVALID_DATEFORMAT_EXCEPTION, impossibleDate.GetErrorNumber());

        // Without a pause of over a second the two update times could be equal, and compareTo
        // would then give 0.
        Thread.sleep(1100);
        XDSDocumentEntry doc = MockObjectFactory.getInstance().createDocumentEntry(SAMPLE,
                MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE);
        // Linking the new document to the folder is what must move the folder's last update time
        // forward.
        doc.linkToFolderUUID(created.getUUID());
        submit(author, patient(patientId), doc);

        XDSFolder updated = (XDSFolder) query.getXDSFolderList(patient).get(0);
        assertTrue(updated.getLastUpdateTime().compareTo(created.getLastUpdateTime()) > 0);
    }

    @Test
    public void metadataOfHiddenAndSensitiveDocumentsAreHidden()
    {
        String patientId = newPatientId();
        XDSAuthor writer = author("99000003", "ADELI");
        // The writer submits with confidentiality code 2; other authors then receive the entry
        // with the title and author blanked but the codes kept.
        submitDocument(writer, patient(patientId), "2");

        XDSDocumentEntry seenByWriter = (XDSDocumentEntry) documents(writer, patientId).get(0);
        XDSDocumentEntry seenByOther = (XDSDocumentEntry) documents(author("99000004", "ADELI"), patientId).get(0);
        assertEquals("Examen radiologique", seenByWriter.getTitle());
        assertEquals("", seenByOther.getTitle());
        assertEquals("", seenByOther.getAuthor().getLastName());
        assertEquals("2", seenByOther.getConfidentialityCode());
        assertEquals("103", seenByOther.getTypeCode());

        String sensitivePatientId = newPatientId();
        // With code 3, the patient acting as author (same id and authority, id type AQS) sees a
        // blank title while the writer still sees it.
        submitDocument(writer, patient(sensitivePatientId), "3");
        XDSAuthor patientAsAuthor = new XDSAuthor(sensitivePatientId, "MARTIN", "Claire", AUTHORITY, "AQS");
        assertEquals("", ((XDSDocumentEntry) documents(patientAsAuthor, sensitivePatientId).get(0)).getTitle());
        assertEquals("Examen radiologique", ((XDSDocumentEntry) documents(writer, sensitivePatientId).get(0)).getTitle());
    }
}
