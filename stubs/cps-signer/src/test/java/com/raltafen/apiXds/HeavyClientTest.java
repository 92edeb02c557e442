package com.raltafen.apiXds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltafen.apiXds.main.executors.RetrieveDocumentExecutor;
import com.raltafen.apiXds.main.executors.SubmitDocumentExecutor;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;
import com.raltafen.apiXds.util.PropertiesLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xds.registry.standin.RegistryServer;

/**
 * Client lourd : le signeur CPS est chargé par SignerInitializer d'après apiXds.client.weight=Heavy.
 */
public class HeavyClientTest
{
    private static final String SAMPLE = "xds-client-api/samples/compte-rendu.pdf";

    private static RegistryServer registry;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startHeavyClientAndRegistry() throws Exception
    {
        PropertiesLoader.getInstance().getProperties().setProperty("apiXds.client.weight", "Heavy");
        registry = RegistryServer.start(0);
    }

    @AfterClass
    public static void stopRegistry()
    {
        registry.stop();
    }

    @Test
    public void everyMessageIsSignedAndTheDocumentRoundTrips() throws Exception
    {
        String patientId = "H" + System.nanoTime();
        SubmitDocumentExecutor submit = new SubmitDocumentExecutor();
        submit.setRegistryUrl(registry.getUrl());
        submit.setPatientId(patientId);
        submit.execute();
        assertEquals(null, submit.getError());

        String request = registry.getLastRequest();
        assertTrue(request, request.contains(">REPOP</dmp:network>"));
        assertTrue(request, request.matches("(?s).*<ds:Signature .*<ds:DigestValue>.*<ds:SignatureValue>.*"));
        XDSDocumentEntry submitted = (XDSDocumentEntry) new XDSQueryRequest(registry.getUrl(),
                MockObjectFactory.getInstance().createAuthor("99000001", "ADELI"))
                .getXDSDocumentEntryList(new XDSPatient(patientId, "1.2.250.1.CV")).get(0);
        assertEquals("M\u00e9decine g\u00e9n\u00e9rale", submitted.getPracticeSettingCodeDisplayName());

        RetrieveDocumentExecutor retrieve = new RetrieveDocumentExecutor();
        retrieve.setRegistryUrl(registry.getUrl());
        retrieve.setPatientId(patientId);
        retrieve.setFilepath(folder.getRoot().getPath());
        retrieve.execute();
        assertTrue(registry.getLastRequest().contains("<ds:SignatureValue>"));
        File[] retrieved = folder.getRoot().listFiles();
        assertEquals(1, retrieved.length);
        assertArrayEquals(Files.readAllBytes(new File(SAMPLE).toPath()), Files.readAllBytes(retrieved[0].toPath()));
    }

    @Test
    public void signedPDFIsSentWithItsSignature() throws Exception
    {
        XDSDocumentSource source = MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE;
        XDSAuthor author = MockObjectFactory.getInstance().createAuthor("99000001", "ADELI");
        XDSPatient patient = MockObjectFactory.getInstance().createPatient("H" + System.nanoTime(), "1.2.250.1.CV", source);
        XDSDocumentEntry doc = MockObjectFactory.getInstance().createDocumentEntry(SAMPLE, source);
        assertEquals(0, doc.signPDF(true, "Bordeaux"));
        assertEquals(0, submit(doc, author, patient));

        XDSDocumentEntry registered = (XDSDocumentEntry) new XDSQueryRequest(registry.getUrl(), author)
                .getXDSDocumentEntryList(patient).get(0);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        assertEquals(0, registered.retrieveDocument(content));

        byte[] original = Files.readAllBytes(new File(SAMPLE).toPath());
        String signed = new String(content.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(signed.startsWith(new String(original, StandardCharsets.ISO_8859_1)));
        assertTrue(signed, signed.contains("%CPS-Signature location=Bordeaux reason= Jean DUPONT value="));

        XDSDocumentEntry unreadable = MockObjectFactory.getInstance().createDocumentEntry(SAMPLE, source);
        unreadable.signPDF(true, "Bordeaux");
        unreadable.setFileName(null);
        unreadable.setContent(new InputStream()
        {
            public int read() throws IOException
            {
                throw new IOException("flux interrompu");
            }
        });
        assertTrue(submit(unreadable, author, patient) != 0);
    }

    /** Soumet le document seul dans une nouvelle enveloppe : le code retour de l'envoi */
    private static int submit(XDSDocumentEntry doc, XDSAuthor author, XDSPatient patient)
    {
        doc.setAuthor(author);
        doc.setPatient(patient);
        XDSSubmissionSet set = MockObjectFactory.getInstance().createSubmissionSet(MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE);
        set.setAuthor(author);
        set.setPatient(patient);
        set.addXDSDocument(doc);
        XDSSubmissionRequest request = new XDSSubmissionRequest(registry.getUrl());
        request.setSubmissionSet(set);
        return request.send();
    }
}
