/*
 * Integration tests of XDSSubmissionRequest: sets holding folders, new documents or references to
 * registered ones are sent, then the registry state or the error is read back. Small helpers stamp
 * the shared author and the patient onto each set, folder and document. Error cases cover input
 * refused by the request, limits read from the shared PropertiesLoader properties, and a server
 * that refuses with a 400 cause or never answers. Tests that change a property restore its old
 * value in finally, because the same Properties object is used by later tests.
 */
package com.raltafen.apiXds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltafen.apiXds.main.helpers.MockObjectFactory;
import com.raltafen.apiXds.util.PropertiesLoader;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class XDSSubmissionRequestTest extends RegistryTestSupport
{
    private static final XDSDocumentSource SOURCE = MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE;

    private final XDSAuthor author = author(AUTHOR_ID, "ADELI");

    /**
     * Sets author and patient on the given set and returns it, so a set can be built and stamped
     * in one expression.
     */
    private XDSSubmissionSet submissionSet(XDSSubmissionSet set, XDSPatient patient)
    {
        set.setAuthor(author);
        set.setPatient(patient);
        return set;
    }

    /**
     * The URL is a parameter because the timeout test points the request at a local silent socket
     * instead of the registry.
     */
    private XDSSubmissionRequest request(String registryUrl, XDSSubmissionSet set)
    {
        XDSSubmissionRequest request = new XDSSubmissionRequest(registryUrl);
        request.setSubmissionSet(set);
        return request;
    }

    private XDSFolder folder(XDSPatient patient)
    {
        // Folders built here carry code MT.
        XDSFolder folder = MockObjectFactory.getInstance().createFolder("MT", SOURCE);
        folder.setPatient(patient);
        return folder;
    }

    private XDSDocumentEntry document(XDSPatient patient)
    {
        // Entries built from the sample file get the shared author and the given patient.
        XDSDocumentEntry doc = MockObjectFactory.getInstance().createDocumentEntry(SAMPLE, SOURCE);
        doc.setAuthor(author);
        doc.setPatient(patient);
        return doc;
    }

    @Test
    public void documentIsSubmittedByReferenceIntoANewSubmissionSet()
    {
        String patientId = newPatientId();
        XDSPatient patient = patient(patientId);
        submitDocument(author, patient, "0");
        // The entry read back from the registry carries the UUID that a by-reference submission
        // needs.
        XDSDocumentEntry registered = (XDSDocumentEntry) documents(author, patientId).get(0);

        XDSSubmissionSet set = submissionSet(MockObjectFactory.getInstance().createSubmissionSet(SOURCE), patient);
        set.addXDSFolder(folder(patient));
        // By reference, the set points at the existing entry instead of carrying it again, so the
        // patient still has one document, as checked at the end.
        set.addByReferenceXDSDocument(registered);
        assertEquals(0, request(url(), set).send());

        XDSQueryRequest query = new XDSQueryRequest(url(), author);
        String setUUID = null;
        // The patient now has two sets, the one from submitDocument and this one, so the new set's
        // UUID is found by matching its unique id.
        for (Iterator it = query.getXDSSubmissionSetList(patient).iterator(); it.hasNext();)
        {
            XDSSubmissionSet found = (XDSSubmissionSet) it.next();
            if (found.getUniqueId().equals(set.getUniqueId()))
                setUUID = found.getUUID();
        }
        // The set UUID goes in the fourth criterion and restricts the list to entries belonging to
        // that set.
        List inSet = query.getXDSDocumentEntryListByCriteria(patient, "", "", "", setUUID, "", "");
        assertEquals(registered.getUUID(), ((XDSDocumentEntry) inSet.get(0)).getUUID());
        assertEquals(1, documents(author, patientId).size());
    }

    @Test
    public void newPatientAndUpdateCertificationSubmissionSetsAreAccepted()
    {
        String patientId = newPatientId();
        XDSPatient patient = patient(patientId);
        // Address, phone, marital status and an updated CV id are extra demographics that the
        // new-patient set must accept.
        patient.setHomeAddress("1 rue de l'Exemple", "apt A1", "Bordeaux", "33000", "France");
        patient.setHomePhone("0500000000");
        patient.setMaritalStatus(XDSPatient.MaritalStatus.SINGLE);
        patient.setUpdateIdCV("654321");
        String now = Util.getInstance().formatDateTime(new java.util.Date());

        // The new-patient set uses content code OD and the certification set AU; the query below
        // finds only the OD set out of the two.
        XDSSubmissionSet newPatientSet = submissionSet(new XDSNewPatientSubmissionSet(MockObjectFactory.getUniqueId(),
                "OD", now, SOURCE), patient);
        newPatientSet.addXDSDocument(document(patient));
        assertEquals(0, request(url(), newPatientSet).send());
        XDSSubmissionSet certificationSet = submissionSet(new XDSUpdateCertificationSubmissionSet(
                MockObjectFactory.getUniqueId(), "AU", now, SOURCE), patient);
        certificationSet.addXDSDocument(document(patient));
        assertEquals(0, request(url(), certificationSet).send());

        XDSQueryRequest query = new XDSQueryRequest(url(), author);
        assertEquals(1, query.getXDSSubmissionSetListByCriteria(patient, "OD", null, "", "").size());
        assertEquals(2, query.getXDSSubmissionSetList(patient).size());
    }

    @Test
    public void registryFailureIsReportedWithItsServerCause()
    {
        XDSPatient patient = patient(newPatientId());
        XDSDocumentEntry unknown = new XDSDocumentEntry(null);
        unknown.uuid = "urn:uuid:00000000-0000-0000-0000-000000000000";
        XDSSubmissionSet set = submissionSet(MockObjectFactory.getInstance().createSubmissionSet(SOURCE), patient);
        set.addXDSFolder(folder(patient));
        set.addByReferenceXDSDocument(unknown);
        XDSSubmissionRequest request = request(url(), set);

        // The registry's refusal maps to SUBMISSION_EXCEPTION, and its server cause keeps status
        // 400, a message naming the referenced UUID, and the request type as its stack.
        assertEquals(XDSException.SUBMISSION_EXCEPTION, request.send());
        assertEquals(400, request.getFirstError().getServerCause().getNumber());
        assertTrue(request.getFirstError().getServerCause().getMessage().contains(unknown.uuid));
        assertEquals("SubmitObjectsRequest", request.getFirstError().getServerCause().getStack());
    }

    @Test
    public void badInputIsReportedWithItsCode()
    {
        XDSPatient patient = patient(newPatientId());
        // A request with no set, then a set with neither document nor folder, each fail with their
        // own code.
        assertEquals(XDSException.NO_XDSSUBMISSIONSET_SPECIFY_EXCEPTION, new XDSSubmissionRequest(url()).send());
        XDSSubmissionSet empty = submissionSet(MockObjectFactory.getInstance().createSubmissionSet(SOURCE), patient);
        assertEquals(XDSException.NO_XDSCONTENT_SPECIFY_EXCEPTION, request(url(), empty).send());

        Properties properties = PropertiesLoader.getInstance().getProperties();
        String maxSize = properties.getProperty(PropertiesLoader.XDSDOCUMENT_CONTENT_SIZE_MAX_KEY);
        // A 100-byte maximum makes the sample document too large; the error message shows that
        // limit in parentheses.
        properties.setProperty(PropertiesLoader.XDSDOCUMENT_CONTENT_SIZE_MAX_KEY, "100");
        try
        {
            XDSSubmissionSet tooLarge = submissionSet(MockObjectFactory.getInstance().createSubmissionSet(SOURCE), patient);
            tooLarge.addXDSDocument(document(patient));
            XDSSubmissionRequest request = request(url(), tooLarge);
            assertTrue(request.send() != 0);
            assertEquals("591 (100).", request.getErrorMessage());
        }
        finally
        {
            properties.setProperty(PropertiesLoader.XDSDOCUMENT_CONTENT_SIZE_MAX_KEY, maxSize);
        }
    }

    @Test
    public void silentRegistryGivesATimeOut() throws Exception
    {
        Properties properties = PropertiesLoader.getInstance().getProperties();
        String timeout = properties.getProperty("apiXds.client.timeout");
        // A 300 ms client timeout against a server that accepts and then stays silent for five
        // seconds reaches the time-out path quickly.
        properties.setProperty("apiXds.client.timeout", "300");
        // Port 0 lets the system pick a free port; closing the socket at the end makes a pending
        // accept fail, which the thread ignores.
        try (ServerSocket silent = new ServerSocket(0))
        {
            new Thread(() -> {
                try
                {
                    Socket accepted = silent.accept();
                    Thread.sleep(5000);
                    accepted.close();
                }
                catch (Exception ignored)
                {
                    // le registre muet s'arrête avec le test
                }
            }).start();
            XDSPatient patient = patient(newPatientId());
            XDSSubmissionSet set = submissionSet(MockObjectFactory.getInstance().createSubmissionSet(SOURCE), patient);
            set.addXDSDocument(document(patient));
            XDSSubmissionRequest request = request("http://localhost:" + silent.getLocalPort() + "/registry", set);

            // A time-out is reported as the generic code with a fixed message rather than with a
            // server cause.
            assertEquals(XDSException.GENERIC_EXCEPTION, request.send());
            assertEquals("No response got from the server: time out", request.getErrorMessage());
        }
        finally
        {
            properties.setProperty("apiXds.client.timeout", timeout);
        }
    }
}
