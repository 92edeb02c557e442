// Stand-in for the XDS.a document registry (ebXML Registry 2.1 over SOAP): a server that cannot be had here.
package xds.registry.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** SOAP endpoint of the registry on /registry; each server has its own in-memory H2 database. */
public final class RegistryServer {
    static final String RS = "urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1";
    static final String QUERY = "urn:oasis:names:tc:ebxml-regrep:query:xsd:2.1";
    static final String DMP = "http://dmp.groupement.com";

    private final HttpServer http;
    private final Connection db;
    private final Registry registry;
    private volatile String lastRequest;

    private RegistryServer(HttpServer http, Connection db) throws SQLException {
        this.http = http;
        this.db = db;
        this.registry = new Registry(db);
    }

    /** Starts a registry on that port (0: a free one). */
    public static RegistryServer start(int port) throws IOException {
        RegistryServer server;
        try {
            Connection db = DriverManager.getConnection("jdbc:h2:mem:registry-" + UUID.randomUUID()
                    + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE");
            server = new RegistryServer(HttpServer.create(new InetSocketAddress(port), 0), db);
        } catch (SQLException e) {
            throw new IOException("cannot create the registry database", e);
        }
        server.http.createContext("/registry", server::handle);
        server.http.start();
        return server;
    }

    public String getUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/registry";
    }

    /** The last SOAP envelope received, as text (attachments excluded); null before any request. */
    public String getLastRequest() {
        return lastRequest;
    }

    public void stop() {
        http.stop(0);
        try (Statement st = db.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws IOException {
        RegistryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(server.getUrl());
    }

    // ---------------------------------------------------------------- HTTP / SOAP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] raw = readAll(exchange.getRequestBody());
            SOAPMessage request;
            SOAPBody body;
            try {
                MimeHeaders headers = new MimeHeaders();
                for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                    for (String value : h.getValue()) headers.addHeader(h.getKey(), value);
                }
                request = MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(raw));
                body = request.getSOAPBody();
                lastRequest = toText(request);
            } catch (Exception e) {
                lastRequest = new String(raw, StandardCharsets.UTF_8);
                send(exchange, 500, fault(e));
                return;
            }
            send(exchange, 200, process(request, body));
        } catch (SOAPException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** Runs the request in a transaction; any error becomes a Failure response. */
    private SOAPMessage process(SOAPMessage request, SOAPBody body) throws SOAPException {
        List<Element> elements = Registry.children(body, null);
        Element element = elements.isEmpty() ? null : elements.get(0);
        String name = element == null ? "" : element.getLocalName();
        try {
            SOAPMessage response = MessageFactory.newInstance().createMessage();
            SOAPElement registryResponse = response.getSOAPBody().addChildElement("RegistryResponse", "rs", RS);
            registryResponse.addNamespaceDeclaration("rim", Registry.RIM);
            registryResponse.setAttribute("status", "Success");
            switch (name) {
                case "SubmitObjectsRequest":
                    String patientId = registry.submit(element, attachments(request));
                    if (patientId != null) {
                        response.getSOAPHeader().addChildElement("patientId", "dmp", DMP).addTextNode(patientId);
                    }
                    break;
                case "UpdateObjectsRequest":
                    registry.update(element);
                    break;
                case "AdhocQueryRequest":
                    registry.query(element, registryResponse.addChildElement("AdhocQueryResponse", "query", QUERY)
                            .addChildElement("SQLQueryResult", "query", QUERY));
                    break;
                case "GetContentRequest":
                    registry.getContent(element, response);
                    break;
                default:
                    throw new RegistryException(400, name, "unknown request: " + name);
            }
            db.commit();
            return response;
        } catch (Exception e) {
            try {
                db.rollback();
            } catch (SQLException ignored) {
                // the failure below says enough
            }
            return e instanceof RegistryException
                    ? failure(name, ((RegistryException) e).errorCode, ((RegistryException) e).codeContext, e.getMessage())
                    : failure(name, 500, e.getClass().getName(), String.valueOf(e.getMessage()));
        }
    }

    /** Attachments by Content-ID, angle brackets removed. */
    private static Map<String, AttachmentPart> attachments(SOAPMessage request) {
        Map<String, AttachmentPart> parts = new HashMap<>();
        for (Iterator<AttachmentPart> it = request.getAttachments(); it.hasNext(); ) {
            AttachmentPart part = it.next();
            String id = part.getContentId() == null ? "" : part.getContentId().trim();
            if (id.startsWith("<") && id.endsWith(">")) id = id.substring(1, id.length() - 1);
            parts.put(id, part);
        }
        return parts;
    }

    private static SOAPMessage failure(String location, int code, String context, String text) throws SOAPException {
        SOAPMessage response = MessageFactory.newInstance().createMessage();
        SOAPElement registryResponse = response.getSOAPBody().addChildElement("RegistryResponse", "rs", RS);
        registryResponse.setAttribute("status", "Failure");
        SOAPElement list = registryResponse.addChildElement("RegistryErrorList", "rs", RS);
        list.setAttribute("highestSeverity", "Error");
        SOAPElement error = list.addChildElement("RegistryError", "rs", RS);
        error.setAttribute("errorCode", String.valueOf(code));
        if (context != null) error.setAttribute("codeContext", context);
        error.setAttribute("location", location);
        error.setAttribute("severity", "Error");
        error.addTextNode(text);
        return response;
    }

    private static SOAPMessage fault(Exception e) throws SOAPException {
        SOAPMessage response = MessageFactory.newInstance().createMessage();
        response.getSOAPBody().addFault(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client"),
                "unreadable SOAP message: " + e);
        return response;
    }

    private static void send(HttpExchange exchange, int status, SOAPMessage response) throws IOException, SOAPException {
        response.saveChanges();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.writeTo(out);
        for (Iterator<MimeHeader> it = response.getMimeHeaders().getAllHeaders(); it.hasNext(); ) {
            MimeHeader h = it.next();
            if (!"Content-Length".equalsIgnoreCase(h.getName())) exchange.getResponseHeaders().add(h.getName(), h.getValue());
        }
        exchange.sendResponseHeaders(status, out.size());
        exchange.getResponseBody().write(out.toByteArray());
    }

    private static String toText(SOAPMessage message) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter text = new StringWriter();
        t.transform(new DOMSource(message.getSOAPPart().getEnvelope()), new StreamResult(text));
        return text.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
