// Stand-in for the XDS.a document registry (ebXML Registry 2.1 over SOAP): a server that cannot be had here.
package xds.registry.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The registry's work on its ebRIM tables: submit, update, query, get content. Not thread-safe. */
final class Registry {
    static final String RIM = "urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1";
    static final String SUBMISSION_SET = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
    static final String FOLDER = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
    static final String SUBMISSION_SET_PATIENT_ID = "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";

    /**
     * The tables, {name, columns...}. The first OBJECTS are the registry objects: element name = table name,
     * XML attributes = columns (id first). The others hold their composed parts and the documents.
     */
    static final String[][] TABLES = {
        {"ExtrinsicObject", "id", "objectType", "status", "mimeType", "isOpaque"},
        {"RegistryPackage", "id", "objectType", "status"},
        {"Association", "id", "associationType", "sourceObject", "targetObject", "status"},
        {"Classification", "id", "classificationScheme", "classifiedObject", "classificationNode", "nodeRepresentation"},
        {"ExternalIdentifier", "id", "registryObject", "identificationScheme", "value"},
        {"Slot", "parent", "name_", "slotType", "value", "sequenceId"},
        {"Name_", "parent", "lang", "value"},
        {"Description", "parent", "lang", "value"},
        {"RepositoryItem", "id", "mimeType", "content"},
    };
    static final int OBJECTS = 5;

    private final Connection db;

    Registry(Connection db) throws SQLException {
        this.db = db;
        try (Statement st = db.createStatement()) {
            for (String[] t : TABLES) {
                StringBuilder sql = new StringBuilder("CREATE TABLE ").append(t[0]).append(" (");
                for (int i = 1; i < t.length; i++) {
                    sql.append(i > 1 ? ", " : "").append(t[i]).append(' ').append(columnType(t[i]));
                }
                st.execute(sql.append(')').toString());
            }
        }
        db.setAutoCommit(false);
    }

    private static String columnType(String column) {
        switch (column) {
            case "id": return "VARCHAR(1024) PRIMARY KEY";
            case "sequenceId": return "INT";
            case "content": return "BLOB";
            default: return "VARCHAR(4096)";
        }
    }

    /** Columns of an object table, with the table name at index 0; null if not a registry object. */
    private static String[] objectTable(String name) {
        for (int i = 0; i < OBJECTS; i++) {
            if (TABLES[i][0].equals(name)) return TABLES[i];
        }
        return null;
    }

    /** The column naming the object a composed Classification / ExternalIdentifier belongs to. */
    private static String parentColumn(String table) {
        return "Classification".equals(table) ? "classifiedObject"
                : "ExternalIdentifier".equals(table) ? "registryObject" : null;
    }

    // ---------------------------------------------------------------- requests

    /** SubmitObjectsRequest; returns the submission set's patient id, or null if it holds none. */
    String submit(Element request, Map<String, AttachmentPart> attachments) throws SQLException, SOAPException {
        // Only ids are checked: each new id must be unused, and each referenced object must exist.
        // None of the XDS.a metadata checks run, such as whether the patient id is known or
        // matches across the submission set and its documents, so a submission an XDS.a registry
        // would reject is stored here.
        List<Element> objects = objectList(request);
        for (Element e : objects) {
            if (!"ObjectRef".equals(e.getLocalName())) save(e, null, false);
        }
        String patientId = null;
        for (Element e : objects) {
            String id = attr(e, "id");
            switch (e.getLocalName()) {
                case "ObjectRef":
                    mustExist(id);
                    break;
                case "ExtrinsicObject":
                    AttachmentPart part = attachments.remove(id);
                    if (part != null) {
                        String mimeType = attr(e, "mimeType");
                        insert("RepositoryItem", id, mimeType != null ? mimeType : part.getContentType(),
                                part.getRawContentBytes());
                    }
                    break;
                case "RegistryPackage":
                    if (classifiedAs(id, FOLDER)) setLastUpdateTime(id);
                    if (classifiedAs(id, SUBMISSION_SET)) {
                        patientId = first("SELECT value FROM ExternalIdentifier WHERE registryObject=?"
                                + " AND identificationScheme=?", id, SUBMISSION_SET_PATIENT_ID);
                    }
                    break;
                case "Association":
                    String source = attr(e, "sourceObject"), target = attr(e, "targetObject");
                    mustExist(source);
                    mustExist(target);
                    String type = attr(e, "associationType");
                    if ("RPLC".equals(type)) {
                        String table = tableOf(target);
                        if (hasStatus(table)) {
                            exec("UPDATE " + table + " SET status='Deprecated' WHERE id=?", target);
                        }
                    }
                    if ("HasMember".equals(type) && classifiedAs(source, FOLDER)) setLastUpdateTime(source);
                    break;
                default:
            }
        }
        if (!attachments.isEmpty()) {
            throw new RegistryException(400, attachments.keySet().toString(), "attachment for no ExtrinsicObject of the request");
        }
        return patientId;
    }

    /** UpdateObjectsRequest: each object sent replaces the stored one (its status is kept). */
    void update(Element request) throws SQLException {
        for (Element e : objectList(request)) {
            if ("ObjectRef".equals(e.getLocalName())) mustExist(attr(e, "id"));
            else save(e, null, true);
        }
    }

    /** AdhocQueryRequest: runs the SQL as written, appends the objects named by the first ID column. */
    void query(Element request, SOAPElement result) throws SQLException, SOAPException {
        // The request's ResponseOption is never read. Each hit comes back as a full object with
        // its names, slots and composed parts, whatever return type was asked for, and no
        // repository item is attached, not even for LeafClassWithRepositoryItem.
        NodeList q = request.getElementsByTagNameNS("*", "SQLQuery");
        if (q.getLength() == 0) throw new RegistryException(400, null, "no SQLQuery in the request");
        String sql = q.item(0).getTextContent().trim();
        Set<String> ids = new LinkedHashSet<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            int idColumn = 0;
            for (int i = md.getColumnCount(); i >= 1; i--) {
                if ("ID".equalsIgnoreCase(md.getColumnLabel(i))) idColumn = i;
            }
            if (idColumn == 0) throw new RegistryException(400, sql, "the query returns no ID column");
            while (rs.next()) {
                if (rs.getString(idColumn) != null) ids.add(rs.getString(idColumn));
            }
        } catch (SQLException e) {
            throw new RegistryException(400, sql, e.getMessage());
        }
        for (String id : ids) {
            String table = tableOf(id);
            if (table != null) appendObject(result, table, id);
        }
    }

    /** GetContentRequest: each document asked for, as an attachment of the response. */
    void getContent(Element request, SOAPMessage response) throws SQLException {
        NodeList refs = request.getElementsByTagNameNS("*", "ObjectRef");
        if (refs.getLength() == 0) throw new RegistryException(400, null, "no ObjectRef in the request");
        for (int i = 0; i < refs.getLength(); i++) {
            String id = attr((Element) refs.item(i), "id");
            try (PreparedStatement ps = prepare("SELECT mimeType, content FROM RepositoryItem WHERE id=?", id);
                 ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) throw new RegistryException(404, id, "unknown document: " + id);
                byte[] content = rs.getBytes(2);
                AttachmentPart part = response.createAttachmentPart();
                part.setRawContentBytes(content, 0, content.length, rs.getString(1));
                part.setContentId("<" + id + ">");
                response.addAttachmentPart(part);
            } catch (SOAPException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---------------------------------------------------------------- storing

    private static List<Element> objectList(Element request) {
        List<Element> lists = children(request, "LeafRegistryObjectList");
        return children(lists.isEmpty() ? request : lists.get(0), null);
    }

    /** Stores an object and its composed parts; with update, an existing object is replaced instead. */
    private void save(Element e, String parentId, boolean update) throws SQLException {
        String[] table = objectTable(e.getLocalName());
        String id = attr(e, "id");
        if (table == null) throw new RegistryException(400, e.getLocalName(), "not a registry object: " + e.getLocalName());
        if (id == null) throw new RegistryException(400, table[0], "object without id");
        String existing = tableOf(id);
        if (existing != null && !update) throw new RegistryException(400, id, "duplicate id: " + id);
        if (existing == null && update && parentId == null) throw new RegistryException(400, id, "unknown object: " + id);
        if (existing != null && !existing.equals(table[0])) {
            throw new RegistryException(400, id, id + " is a " + existing + ", not a " + table[0]);
        }
        String parentColumn = parentColumn(table[0]);
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (int i = 1; i < table.length; i++) {
            String column = table[i], value = attr(e, column);
            if (column.equals(parentColumn) && value == null) value = parentId;
            if (column.equals("status")) {
                if (existing != null) continue; // an update keeps the status
                value = "Approved";               // the registry approves what it gets
            }
            if (existing != null && (column.equals("id") || column.equals(parentColumn) && value == null)) continue;
            columns.add(column);
            values.add(value);
        }
        if (existing == null) {
            insert(table[0], values.toArray());
        } else {
            StringBuilder sql = new StringBuilder("UPDATE ").append(table[0]).append(" SET ");
            for (int i = 0; i < columns.size(); i++) sql.append(i > 0 ? ", " : "").append(columns.get(i)).append("=?");
            values.add(id);
            exec(sql.append(" WHERE id=?").toString(), values.toArray());
            for (String part : new String[] {"Name_", "Description", "Slot"}) exec("DELETE FROM " + part + " WHERE parent=?", id);
        }
        for (Element c : children(e, null)) {
            switch (c.getLocalName()) {
                case "Name": saveStrings("Name_", id, c); break;
                case "Description": saveStrings("Description", id, c); break;
                case "Slot": saveSlot(id, c); break;
                case "Classification": case "ExternalIdentifier": save(c, id, update); break;
                default:
            }
        }
    }

    private void saveStrings(String table, String parent, Element e) throws SQLException {
        for (Element s : children(e, "LocalizedString")) {
            String lang = s.getAttributeNS(XMLConstants.XML_NS_URI, "lang");
            insert(table, parent, lang.isEmpty() ? null : lang, attr(s, "value"));
        }
    }

    /** One row per value; a slot with no value keeps one row with a null value. */
    private void saveSlot(String parent, Element slot) throws SQLException {
        int sequence = 0;
        for (Element list : children(slot, "ValueList")) {
            for (Element v : children(list, "Value")) {
                insert("Slot", parent, attr(slot, "name"), attr(slot, "slotType"), v.getTextContent(), sequence++);
            }
        }
        if (sequence == 0) insert("Slot", parent, attr(slot, "name"), attr(slot, "slotType"), null, 0);
    }

    private void setLastUpdateTime(String folder) throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        exec("DELETE FROM Slot WHERE parent=? AND name_='lastUpdateTime'", folder);
        insert("Slot", folder, "lastUpdateTime", null, format.format(new Date()), 0);
    }

    private boolean classifiedAs(String id, String node) throws SQLException {
        return first("SELECT id FROM Classification WHERE classifiedObject=? AND classificationNode=?", id, node) != null;
    }

    private void mustExist(String id) throws SQLException {
        if (id == null || tableOf(id) == null) throw new RegistryException(400, id, "unknown object: " + id);
    }

    private static boolean hasStatus(String table) {
        for (String column : objectTable(table)) {
            if (column.equals("status")) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- rebuilding

    private void appendObject(SOAPElement parent, String table, String id) throws SQLException, SOAPException {
        SOAPElement e = parent.addChildElement(table, "rim", RIM);
        String[] columns = objectTable(table);
        try (PreparedStatement ps = prepare("SELECT * FROM " + table + " WHERE id=?", id); ResultSet rs = ps.executeQuery()) {
            rs.next();
            for (int i = 1; i < columns.length; i++) {
                String value = rs.getString(columns[i]);
                if (value != null) e.setAttribute(columns[i], value);
            }
        }
        appendStrings(e, "Name", "Name_", id);
        appendStrings(e, "Description", "Description", id);
        appendSlots(e, id);
        for (String c : list("SELECT id FROM Classification WHERE classifiedObject=? ORDER BY _ROWID_", id)) {
            appendObject(e, "Classification", c);
        }
        for (String c : list("SELECT id FROM ExternalIdentifier WHERE registryObject=? ORDER BY _ROWID_", id)) {
            appendObject(e, "ExternalIdentifier", c);
        }
    }

    private void appendStrings(SOAPElement e, String element, String table, String id) throws SQLException, SOAPException {
        SOAPElement strings = null;
        try (PreparedStatement ps = prepare("SELECT lang, value FROM " + table + " WHERE parent=? ORDER BY _ROWID_", id);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                if (strings == null) strings = e.addChildElement(element, "rim", RIM);
                SOAPElement s = strings.addChildElement("LocalizedString", "rim", RIM);
                if (rs.getString(1) != null) s.setAttributeNS(XMLConstants.XML_NS_URI, "xml:lang", rs.getString(1));
                if (rs.getString(2) != null) s.setAttribute("value", rs.getString(2));
            }
        }
    }

    /** Slots in the order they were stored (each has a row of sequence 0), values by sequenceId. */
    private void appendSlots(SOAPElement e, String id) throws SQLException, SOAPException {
        Map<String, SOAPElement> valueLists = new LinkedHashMap<>();
        try (PreparedStatement ps = prepare("SELECT name_, slotType, value FROM Slot WHERE parent=?"
                + " ORDER BY sequenceId, _ROWID_", id); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String name = rs.getString(1);
                SOAPElement values = valueLists.get(String.valueOf(name));
                if (values == null) {
                    SOAPElement slot = e.addChildElement("Slot", "rim", RIM);
                    if (name != null) slot.setAttribute("name", name);
                    if (rs.getString(2) != null) slot.setAttribute("slotType", rs.getString(2));
                    values = slot.addChildElement("ValueList", "rim", RIM);
                    valueLists.put(String.valueOf(name), values);
                }
                if (rs.getString(3) != null) values.addChildElement("Value", "rim", RIM).addTextNode(rs.getString(3));
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The object table holding this id, or null. */
    private String tableOf(String id) throws SQLException {
        for (int i = 0; i < OBJECTS; i++) {
            if (first("SELECT id FROM " + TABLES[i][0] + " WHERE id=?", id) != null) return TABLES[i][0];
        }
        return null;
    }

    private void insert(String table, Object... values) throws SQLException {
        for (String[] t : TABLES) {
            if (t[0].equals(table)) {
                StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
                for (int i = 1; i < t.length; i++) sql.append(i > 1 ? ", " : "").append(t[i]);
                sql.append(") VALUES (");
                for (int i = 1; i < t.length; i++) sql.append(i > 1 ? ", ?" : "?");
                exec(sql.append(')').toString(), values);
                return;
            }
        }
        throw new IllegalArgumentException(table);
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    private int exec(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        }
    }

    private List<String> list(String sql, Object... params) throws SQLException {
        List<String> result = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) result.add(rs.getString(1));
        }
        return result;
    }

    private String first(String sql, Object... params) throws SQLException {
        List<String> result = list(sql, params);
        return result.isEmpty() ? null : result.get(0);
    }

    /** The attribute's value, null if absent or empty. */
    static String attr(Element e, String name) {
        String value = e.getAttribute(name);
        return value.isEmpty() ? null : value;
    }

    /** Child elements, all of them (localName null) or those of that local name. */
    static List<Element> children(Node parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) result.add((Element) n);
        }
        return result;
    }
}
