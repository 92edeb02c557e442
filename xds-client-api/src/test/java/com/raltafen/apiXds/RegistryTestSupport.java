package com.raltafen.apiXds;

import com.raltafen.apiXds.main.Main;
import com.raltafen.apiXds.main.helpers.MockObjectFactory;

import java.io.IOException;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;

import xds.registry.standin.RegistryServer;

/**
 * Registre stand-in partagé par les tests, et les objets XDS que les executors créent eux-mêmes.
 */
public abstract class RegistryTestSupport
{
    public static final String SAMPLE = "xds-client-api/samples/compte-rendu.pdf";
    public static final String AUTHORITY = "1.2.250.1.CV";
    public static final String AUTHOR_ID = "99000001";

    /**
     * Started once per JVM and shared by all test classes. Data from earlier tests stays in it.
     */
    private static RegistryServer registry;

    /**
     * Port 0 lets the system pick a free port. The lock and the null check keep a second test
     * class from starting another server.
     */
    @BeforeClass
    public static synchronized void startRegistry() throws IOException
    {
        if (registry == null)
            registry = RegistryServer.start(0);
    }

    public static String url()
    {
        return registry.getUrl();
    }

    /** Un patient propre à chaque test : le registre est partagé */
    public static String newPatientId()
    {
        // nanoTime gives each test its own patient, so queries by patient never see another test's
        // documents.
        return "P" + System.nanoTime();
    }

    public static XDSAuthor author(String id, String type)
    {
        return MockObjectFactory.getInstance().createAuthor(id, type);
    }

    public static XDSPatient patient(String ipp)
    {
        return MockObjectFactory.getInstance().createPatient(ipp, AUTHORITY, MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE);
    }

    /** Prépare un executor comme son main(), pointé sur le registre stand-in et un patient donné */
    public static Main.Executor configure(Main.Executor executor, String patientId)
    {
        executor.setRegistryUrl(url());
        executor.setPatientId(patientId);
        return executor;
    }

    /** Soumet le document d'exemple pour un patient, avec l'auteur et le code de confidentialité donnés */
    public static XDSDocumentEntry submitDocument(XDSAuthor author, XDSPatient patient, String confidentialityCode)
    {
        // The confidentiality code is read when the entry is created. It is reset to "0" right
        // after, so later factory documents do not inherit it.
        MockObjectFactory.getInstance().setDefaultConfidentialityCodeTypeValue(confidentialityCode);
        XDSDocumentEntry doc = MockObjectFactory.getInstance().createDocumentEntry(SAMPLE,
                MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE);
        MockObjectFactory.getInstance().setDefaultConfidentialityCodeTypeValue("0");
        return submit(author, patient, doc);
    }

    /** Soumet un document dans une nouvelle enveloppe */
    public static XDSDocumentEntry submit(XDSAuthor author, XDSPatient patient, XDSDocumentEntry doc)
    {
        doc.setAuthor(author);
        doc.setPatient(patient);
        XDSSubmissionSet submissionSet = MockObjectFactory.getInstance().createSubmissionSet(
                MockObjectFactory.DEFAULT_XDS_DOCUMENT_SOURCE);
        submissionSet.setAuthor(author);
        submissionSet.setPatient(patient);
        submissionSet.addXDSDocument(doc);
        XDSSubmissionRequest request = new XDSSubmissionRequest(url());
        request.setSubmissionSet(submissionSet);
        // send() returns 0 on success. Any other code becomes an exception carrying the request's
        // error message.
        if (request.send() != 0)
            throw new IllegalStateException(request.getErrorMessage());
        return doc;
    }

    /** Démarre le programme comme Main.main, sans en masquer les exceptions */
    public static void runMain(String... args) throws Exception
    {
        new TestMain().run(args);
    }

    private static class TestMain extends Main
    {
        void run(String[] args) throws Exception
        {
            // Calls readArgs and execute directly, so executor exceptions reach the test.
            readArgs(args);
            getExecutor().execute();
        }
    }

    public interface Job
    {
        void run() throws Exception;
    }

    /** @return ce que la classe a écrit dans son log (commons-logging sur java.util.logging) pendant le travail */
    public static String logOf(Class loggingClass, Job job) throws Exception
    {
        final StringBuilder out = new StringBuilder();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                // Only the raw message of each record is kept, one per line.
                out.append(record.getMessage()).append('\n');
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        Logger logger = Logger.getLogger(loggingClass.getName());
        // Commons-logging debug maps to FINE on java.util.logging. Without this level the debug
        // messages would not reach the handler.
        logger.setLevel(Level.FINE);
        logger.addHandler(handler);
        try
        {
            job.run();
        }
        finally
        {
            // Removed even when the job fails, so later tests do not collect into this buffer. The
            // FINE level stays set.
            logger.removeHandler(handler);
        }
        return out.toString();
    }

    public static List documents(XDSAuthor author, String patientId)
    {
        // Queries as the given author. The hidden-metadata tests depend on who asks.
        return new XDSQueryRequest(url(), author).getXDSDocumentEntryList(new XDSPatient(patientId, AUTHORITY));
    }
}
