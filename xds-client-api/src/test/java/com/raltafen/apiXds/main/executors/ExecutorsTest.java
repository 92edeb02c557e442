/*
 * Runs the executors directly, without Main, against the test registry and checks the registry
 * state each one leaves. configure() sets each executor up with a fresh patient id and the shared
 * author id, so every test starts from a patient with nothing registered. Some tests first submit
 * a document or a folder that the executor then finds and changes. Local helpers cover the common
 * queries: folders by code, documents in a folder, and retrieval into the temporary folder
 * followed by a byte comparison with the sample file.
 */
package com.raltafen.apiXds.main.executors;

import static com.raltafen.apiXds.RegistryTestSupport.AUTHORITY;
import static com.raltafen.apiXds.RegistryTestSupport.AUTHOR_ID;
import static com.raltafen.apiXds.RegistryTestSupport.SAMPLE;
import static com.raltafen.apiXds.RegistryTestSupport.author;
import static com.raltafen.apiXds.RegistryTestSupport.configure;
import static com.raltafen.apiXds.RegistryTestSupport.documents;
import static com.raltafen.apiXds.RegistryTestSupport.logOf;
import static com.raltafen.apiXds.RegistryTestSupport.newPatientId;
import static com.raltafen.apiXds.RegistryTestSupport.patient;
import static com.raltafen.apiXds.RegistryTestSupport.submitDocument;
import static com.raltafen.apiXds.RegistryTestSupport.url;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltafen.apiXds.RegistryTestSupport;
import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSFolder;
import com.raltafen.apiXds.XDSPatient;
import com.raltafen.apiXds.XDSQueryRequest;
import com.raltafen.apiXds.XDSSubmissionSet;
import com.raltafen.apiXds.main.Main;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecutorsTest extends RegistryTestSupport
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final XDSAuthor author = author(AUTHOR_ID, "ADELI");

    /**
     * Each query gets a new request built with the shared author.
     */
    private XDSQueryRequest query()
    {
        return new XDSQueryRequest(url(), author);
    }

    private List folders(String patientId, String code)
    {
        // Empty start and end dates leave the folder list filtered by code only.
        return query().getXDSFolderListByCriteria(new XDSPatient(patientId, AUTHORITY), code, "", "");
    }

    private List documentsInFolder(String patientId, XDSFolder xdsFolder)
    {
        // The folder UUID goes in the third criterion, while a submission-set UUID goes in the
        // fourth.
        return query().getXDSDocumentEntryListByCriteria(new XDSPatient(patientId, AUTHORITY), "", "",
                xdsFolder.getUUID(), "", "", "");
    }

    private Main.Executor retrievingInto(Main.Executor executor, String patientId)
    {
        // Retrieval executors write to their file path, so it is pointed at this test's temporary
        // folder.
        configure(executor, patientId).setFilepath(folder.getRoot().getPath());
        return executor;
    }

    private void assertSampleRetrieved(XDSDocumentEntry doc) throws Exception
    {
        // The expected name is the UUID without its nine-character urn:uuid: prefix plus .pdf, and
        // its bytes must equal the sample.
        File retrieved = new File(folder.getRoot(), doc.getUUID().substring(9) + ".pdf");
        assertArrayEquals(Files.readAllBytes(new File(SAMPLE).toPath()), Files.readAllBytes(retrieved.toPath()));
    }

    @Test
    public void folderIsSubmittedWithItsALDCode() throws Exception
    {
        String patientId = newPatientId();
        SubmitFolderExecutor executor = (SubmitFolderExecutor) configure(new SubmitFolderExecutor(), patientId);
        // ALD code 8 must end up in the folder's code list beside EV.
        executor.setAldCode("8");
        executor.execute();

        List evFolders = folders(patientId, "EV");
        assertEquals(1, evFolders.size());
        XDSFolder ev = (XDSFolder) evFolders.get(0);
        assertEquals("EV commentary.", ev.getComments());
        assertTrue(ev.getCodeList().contains("EV"));
        assertTrue(ev.getCodeList().contains("8"));
        // Only an EV folder is created, so no MT folder exists for the patient.
        assertEquals(0, folders(patientId, "MT").size());
    }

    @Test
    public void folderWithDocumentIsFoundThroughFolderAndSubmissionSet() throws Exception
    {
        String patientId = newPatientId();
        configure(new SubmitFolderWithDocumentExecutor(), patientId).execute();

        XDSFolder mt = (XDSFolder) folders(patientId, "MT").get(0);
        XDSDocumentEntry doc = (XDSDocumentEntry) documentsInFolder(patientId, mt).get(0);
        XDSSubmissionSet set = (XDSSubmissionSet) query().getXDSSubmissionSetList(new XDSPatient(patientId, AUTHORITY)).get(0);
        List inSet = query().getXDSDocumentEntryListByCriteria(new XDSPatient(patientId, AUTHORITY), "", "", "",
                set.getUUID(), "", "");
        // The same entry must be reached through its MT folder and through its submission set.
        assertEquals(doc.getUUID(), ((XDSDocumentEntry) inSet.get(0)).getUUID());

        retrievingInto(new RetrieveDocumentsFromFolderExecutor(), patientId).execute();
        assertSampleRetrieved(doc);
    }

    @Test
    public void documentIsLinkedToTheMTAndEVFolders() throws Exception
    {
        String patientId = newPatientId();
        configure(new SubmitFolderExecutor(), patientId).execute();
        configure(new SubmitFolderWithDocumentExecutor(), patientId).execute();

        // Both folders exist first, so afterwards the MT folder holds two documents, its own and
        // the new one, and the EV folder holds one.
        configure(new SubmitDocumentWithTwoFolderRefExecutor(), patientId).execute();

        assertEquals(2, documentsInFolder(patientId, (XDSFolder) folders(patientId, "MT").get(0)).size());
        assertEquals(1, documentsInFolder(patientId, (XDSFolder) folders(patientId, "EV").get(0)).size());
    }

    @Test
    public void documentsAreFoundAgainByUniqueId() throws Exception
    {
        final String patientId = newPatientId();
        XDSDocumentEntry doc = submitDocument(author, patient(patientId), "0");
        // The UUID comes from the entry read back from the registry, while the unique id checked
        // below comes from the submitted object.
        String uuid = ((XDSDocumentEntry) documents(author, patientId).get(0)).getUUID();

        String log = logOf(RetrieveDocumentByUniqueIdExecutor.class,
                () -> configure(new RetrieveDocumentByUniqueIdExecutor(), patientId).execute());
        assertTrue(log, log.contains("uniqueIdUID: " + doc.getUniqueIdUID()));
        assertTrue(log, log.contains("Document fetched by uniqueId. UUID : " + uuid));
    }

    @Test
    public void replacedDocumentIsNoLongerListed() throws Exception
    {
        String patientId = newPatientId();
        configure(new ReplaceDocumentExecutor(), patientId).execute();

        List approved = documents(author, patientId);
        assertEquals(1, approved.size());
        XDSDocumentEntry replacement = (XDSDocumentEntry) approved.get(0);
        // After the replacement only the new entry is approved; its RPLC parent link leads to the
        // original, which is then found among deprecated entries.
        XDSDocumentEntry original = query().getXDSDocumentEntryParent(replacement.getUUID(), "RPLC");
        assertEquals(original.getUUID(),
                query().getXDSDocumentEntryByUuid(original.getUUID(), new String[] {"Deprecated"}).getUUID());
    }

    @Test
    public void confidentialityCodeIsChanged() throws Exception
    {
        String patientId = newPatientId();
        String oldExecutorPatientId = newPatientId();
        submitDocument(author, patient(patientId), "0");
        submitDocument(author, patient(oldExecutorPatientId), "0");

        // The current and the older executor must both move code 0 to 1, each on its own patient
        // so neither sees the other's document.
        configure(new UpdateConfidentialityCodeDocumentExecutor(), patientId).execute();
        configure(new UpdateConfidentialityCodeOldExecutor(), oldExecutorPatientId).execute();

        XDSDocumentEntry doc = (XDSDocumentEntry) documents(author, patientId).get(0);
        assertEquals("1", doc.getConfidentialityCode());
        // The display name is returned with the code, Restreint for code 1.
        assertEquals("Restreint", doc.getConfidentialityCodeDisplayName());
        assertEquals("1", ((XDSDocumentEntry) documents(author, oldExecutorPatientId).get(0)).getConfidentialityCode());
    }

    @Test
    public void statusIsSetToInactive() throws Exception
    {
        String patientId = newPatientId();
        submitDocument(author, patient(patientId), "0");

        configure(new UpdateStatusDocumentExecutor(), patientId).execute();

        XDSDocumentEntry doc = (XDSDocumentEntry) documents(author, patientId).get(0);
        // The executor sets the status to INACTIVE, with display name Inactif.
        assertEquals("INACTIVE", doc.getStatusCodeD2R2());
        assertEquals("Inactif", doc.getStatusCodeD2R2DisplayName());
    }

    @Test
    public void documentIsSubmittedFromTheSecondSource() throws Exception
    {
        String patientId = newPatientId();
        configure(new SubmitDRCPDocumentExecutor(), patientId).execute();

        XDSDocumentEntry doc = (XDSDocumentEntry) documents(author, patientId).get(0);
        // Documents from the second source get a unique-id prefix carrying that source's OID
        // instead of the default one.
        assertTrue(doc.getUniqueIdUID(), doc.getUniqueIdUID().startsWith("&1.2.250.1.Example.SampleSite.D2R2&ISO^"));
    }

    @Test
    public void deprecatedRetrieveWritesTheDocuments() throws Exception
    {
        String patientId = newPatientId();
        submitDocument(author, patient(patientId), "0");

        // The deprecated retrieval path must still write the same file name and bytes.
        retrievingInto(new RetrieveDocumentExecutorDeprecated(), patientId).execute();

        assertSampleRetrieved((XDSDocumentEntry) documents(author, patientId).get(0));
    }
}
