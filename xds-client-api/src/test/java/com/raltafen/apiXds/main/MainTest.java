/*
 * Drives the command-line entry point Main end to end against the test registry, then checks the
 * results through XDSQueryRequest. Main reads positional arguments into an Executor named by the
 * first one. runMain, configure and logOf come from RegistryTestSupport, and logOf captures what
 * an executor class logs so listings can be checked as text. Each test uses a fresh patient id, so
 * counts such as one document or one set hold regardless of earlier runs.
 */
package com.raltafen.apiXds.main;

import static com.raltafen.apiXds.RegistryTestSupport.AUTHORITY;
import static com.raltafen.apiXds.RegistryTestSupport.AUTHOR_ID;
import static com.raltafen.apiXds.RegistryTestSupport.SAMPLE;
import static com.raltafen.apiXds.RegistryTestSupport.author;
import static com.raltafen.apiXds.RegistryTestSupport.configure;
import static com.raltafen.apiXds.RegistryTestSupport.documents;
import static com.raltafen.apiXds.RegistryTestSupport.logOf;
import static com.raltafen.apiXds.RegistryTestSupport.newPatientId;
import static com.raltafen.apiXds.RegistryTestSupport.runMain;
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
import com.raltafen.apiXds.main.executors.RetrieveFolderExecutor;
import com.raltafen.apiXds.main.executors.RetrieveSubmissionExecutor;
import com.raltafen.apiXds.main.executors.SubmitFolderExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest extends RegistryTestSupport
{
    /**
     * A fresh directory per test receives retrieved files, and JUnit removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void argumentsAreReadIntoTheExecutor() throws Exception
    {
        Main main = new Main();
        // Positional order: command, registry URL, patient id, patient authority, author id,
        // network id, file path.
        main.readArgs(new String[] {"retrieveDocument", "http://localhost:1/registry", "IPP1", "1.2.3", "A1", "NET", "out"});
        Main.Executor executor = main.getExecutor();
        assertEquals("retrieveDocument", executor.getName());
        assertEquals("http://localhost:1/registry", executor.getRegistryUrl());
        assertEquals("IPP1", executor.getPatientId());
        assertEquals("1.2.3", executor.getPatientAuthorityId());
        assertEquals("A1", executor.getAuthorId());
        assertEquals("NET", executor.getNetworkId());
        assertEquals("out", executor.getFilepath());
        // No author type is passed, so the executor falls back to ADELI.
        assertEquals("ADELI", executor.getAuthorType());
    }

    @Test
    public void submittedDocumentIsRetrievedWithItsMetadataAndContent() throws Exception
    {
        String patientId = newPatientId();
        // For submitDocument the last argument is the file to send, while for retrieveDocument
        // below it is the output directory.
        runMain("submitDocument", url(), patientId, AUTHORITY, AUTHOR_ID, "REPOP", SAMPLE);

        List docs = documents(author(AUTHOR_ID, "ADELI"), patientId);
        assertEquals(1, docs.size());
        XDSDocumentEntry doc = (XDSDocumentEntry) docs.get(0);
        // Title, codes, status, language and demographics are not among the arguments, so the
        // executor fills them itself.
        assertEquals("Examen radiologique", doc.getTitle());
        assertEquals("10", doc.getClassCode());
        assertEquals("103", doc.getTypeCode());
        assertEquals("1.2.250.1.213.1.1.4.2", doc.getTypeCodingScheme());
        assertEquals("0", doc.getConfidentialityCode());
        assertEquals("ACTIVE", doc.getStatusCodeD2R2());
        assertEquals("application/pdf", doc.getMimeType());
        assertEquals("fr-fr", doc.getLanguageCode());
        assertEquals("DUPONT", doc.getAuthor().getLastName());
        assertEquals(patientId, doc.getPatient().getIPP());
        assertEquals("MARTIN", doc.getPatient().getLastName());
        assertEquals("19630528", doc.getPatient().getBirthDate());

        runMain("retrieveDocument", url(), patientId, AUTHORITY, AUTHOR_ID, "REPOP", folder.getRoot().getPath());
        // The file is named after the entry UUID minus its first nine characters, the length of
        // the urn:uuid: prefix, plus .pdf.
        File retrieved = new File(folder.getRoot(), doc.getUUID().substring(9) + ".pdf");
        assertArrayEquals(Files.readAllBytes(new File(SAMPLE).toPath()), Files.readAllBytes(retrieved.toPath()));
    }

    @Test
    public void submissionSetsOfThePatientAreListed() throws Exception
    {
        final String patientId = newPatientId();
        runMain("submitDocument", url(), patientId, AUTHORITY, AUTHOR_ID, "REPOP", SAMPLE);

        List sets = new XDSQueryRequest(url(), author(AUTHOR_ID, "ADELI"))
                .getXDSSubmissionSetList(new XDSPatient(patientId, AUTHORITY));
        assertEquals(1, sets.size());
        XDSSubmissionSet set = (XDSSubmissionSet) sets.get(0);
        assertEquals("DUPONT", set.getAuthor().getLastName());
        assertEquals(patientId, set.getPatient().getIPP());
        // Sets made by submitDocument carry content type code AU.
        assertEquals("AU", set.getContentTypeCode());

        String log = logOf(RetrieveSubmissionExecutor.class, () -> runMain("retrieveSubmission", url(), patientId, AUTHORITY,
                AUTHOR_ID, "REPOP"));
        // The listing prints the count, then each set's UUID on the next line, separated by \n.
        assertTrue(log, log.contains("Taille de la liste des soumissions : 1\nUUID : " + set.getUUID()));
    }

    @Test
    public void foldersOfCodeEVAreListedWithTheirLastUpdateTime() throws Exception
    {
        final String patientId = newPatientId();
        configure(new SubmitFolderExecutor(), patientId).execute();

        String log = logOf(RetrieveFolderExecutor.class, () -> runMain("retrieveFolder", url(), patientId, AUTHORITY,
                AUTHOR_ID, "REPOP"));
        assertTrue(log, log.contains("Taille de la liste des folders : 1"));
        // (?s) lets .* cross lines; the update time must be exactly 14 digits before a newline,
        // and the code list must show EV with its coding scheme.
        assertTrue(log, log.matches("(?s).*LastUpdateTime : \\d{14}\n.*codeList=EV, codingScheme=1.2.250.1.213.1.1.4.6.*"));
    }

    @Test
    public void documentIsSubmittedIntoTheFirstFolderOfThePatient() throws Exception
    {
        String patientId = newPatientId();
        configure(new SubmitFolderExecutor(), patientId).execute();

        // The new document goes into the patient's first folder, here the EV folder created just
        // above.
        runMain("submitDocumentWithFolderRef", url(), patientId, AUTHORITY, AUTHOR_ID, "REPOP", SAMPLE);

        XDSAuthor author = author(AUTHOR_ID, "ADELI");
        XDSPatient patient = new XDSPatient(patientId, AUTHORITY);
        XDSFolder evFolder = (XDSFolder) new XDSQueryRequest(url(), author).getXDSFolderList(patient).get(0);
        List inFolder = new XDSQueryRequest(url(), author).getXDSDocumentEntryListByCriteria(patient, "", "",
                evFolder.getUUID(), "", "", "");
        assertEquals(1, inFolder.size());
    }

    @Test
    public void consentSubmissionReturnsThePatientId() throws Exception
    {
        // A name follows the | after the id, and nanoTime keeps the id unique between runs.
        String patientId = "DURAND" + System.nanoTime() + "|Marie";
        // l'executor échoue si le registre ne renvoie pas l'identifiant du patient
        runMain("XDSConsentSubmissionExecutor", url(), patientId, AUTHORITY, AUTHOR_ID, "REPOP", SAMPLE);

        XDSDocumentEntry consent = (XDSDocumentEntry) documents(author(AUTHOR_ID, "ADELI"), patientId).get(0);
        // Type code 909 marks the consent document, and the IPP read back must equal the whole id,
        // including the | part.
        assertEquals("909", consent.getTypeCode());
        assertEquals(patientId, consent.getPatient().getIPP());
    }
}
