// Stand-in for the ebxmlrr JAXR provider: writes registry objects as ebXML RIM 2.1 XML into SAAJ messages and
// rebuilds them from the registry's responses (ebRS/ebRIM 2.1, SOAP 1.1 with attachments).
package com.sun.xml.registry.ebxml.infomodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.oasis.ebxml.registry.bindings.rim.ObjectRef;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class RimXml {

    public static final String RIM = "urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1";
    public static final String RS = "urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1";
    public static final String QUERY = "urn:oasis:names:tc:ebxml-regrep:query:xsd:2.1";

    private RimXml() {
    }

    // ---------------------------------------------------------------- writing

    public static SOAPMessage newMessage() throws SOAPException {
        return MessageFactory.newInstance().createMessage();
    }

    /** Adds the request element as the single child of the body. */
    public static SOAPElement addRequest(SOAPMessage message, String prefix, String namespace, String name)
            throws SOAPException {
        SOAPElement request = message.getSOAPBody().addChildElement(name, prefix, namespace);
        request.addNamespaceDeclaration("rim", RIM);
        return request;
    }

    public static SOAPElement rim(SOAPElement parent, String name) throws SOAPException {
        return parent.addChildElement(name, "rim", RIM);
    }

    public static void writeObjectRef(SOAPElement parent, String id) throws SOAPException {
        rim(parent, "ObjectRef").setAttribute("id", id);
    }

    /** Writes one object with its composed children; parentId is the id of the enclosing object, if any. */
    public static void writeObject(SOAPElement parent, RegistryObject ro, String parentId)
            throws JAXRException, SOAPException {
        String id = id(ro);
        SOAPElement e;
        if (ro instanceof ExtrinsicObjectImpl) {
            ExtrinsicObjectImpl eo = (ExtrinsicObjectImpl) ro;
            e = rim(parent, "ExtrinsicObject");
            set(e, "id", id);
            set(e, "objectType", id(eo.getObjectType()));
            set(e, "mimeType", eo.getMimeType());
            set(e, "isOpaque", String.valueOf(eo.isOpaque()));
        } else if (ro instanceof RegistryPackageImpl) {
            e = rim(parent, "RegistryPackage");
            set(e, "id", id);
        } else if (ro instanceof AssociationImpl) {
            AssociationImpl a = (AssociationImpl) ro;
            e = rim(parent, "Association");
            set(e, "id", id);
            set(e, "associationType", id(a.getAssociationType()));
            set(e, "sourceObject", id(a.getSourceObject()));
            set(e, "targetObject", id(a.getTargetObject()));
        } else if (ro instanceof ClassificationImpl) {
            ClassificationImpl c = (ClassificationImpl) ro;
            e = rim(parent, "Classification");
            set(e, "id", id);
            set(e, "classificationScheme", id(c.getExplicitScheme()));
            set(e, "classifiedObject", parentId != null ? parentId : id(c.getClassifiedObject()));
            set(e, "classificationNode", id(c.getConcept()));
            set(e, "nodeRepresentation", c.getValue());
        } else if (ro instanceof ExternalIdentifierImpl) {
            ExternalIdentifierImpl ei = (ExternalIdentifierImpl) ro;
            e = rim(parent, "ExternalIdentifier");
            set(e, "id", id);
            set(e, "identificationScheme", id(ei.getIdentificationScheme()));
            set(e, "registryObject", parentId != null ? parentId : id(ei.getRegistryObject()));
            set(e, "value", ei.getValue());
        } else {
            // Only these five kinds can be sent, so other ebRIM objects, such as an Organization
            // or a Service, make the send fail here, where a full provider would write them.
            throw new JAXRException("Cannot send " + ro + " to the registry");
        }
        writeString(e, "Name", ro.getName());
        writeString(e, "Description", ro.getDescription());
        for (Object o : ro.getSlots()) {
            Slot slot = (Slot) o;
            SOAPElement s = rim(e, "Slot");
            set(s, "name", slot.getName());
            set(s, "slotType", slot.getSlotType());
            SOAPElement values = rim(s, "ValueList");
            for (Object v : slot.getValues()) {
                if (v != null) {
                    rim(values, "Value").addTextNode(v.toString());
                }
            }
        }
        for (Object c : ro.getClassifications()) {
            writeObject(e, (RegistryObject) c, id);
        }
        for (Object ei : ro.getExternalIdentifiers()) {
            writeObject(e, (RegistryObject) ei, id);
        }
    }

    private static void writeString(SOAPElement parent, String name, InternationalString s)
            throws JAXRException, SOAPException {
        String value = s == null ? null : s.getValue();
        if (value != null) {
            // Only one LocalizedString is written, with no xml:lang or charset, so each name or
            // description carries a single value, while ebRIM allows one LocalizedString per
            // language.
            rim(rim(parent, name), "LocalizedString").setAttribute("value", value);
        }
    }

    private static void set(Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }

    static String id(RegistryObject ro) throws JAXRException {
        return ro == null || ro.getKey() == null ? null : ro.getKey().getId();
    }

    static ObjectRef ref(RegistryObject ro) throws JAXRException {
        String id = id(ro);
        if (id == null) {
            return null;
        }
        ObjectRef ref = new ObjectRef();
        ref.setId(id);
        return ref;
    }

    // ---------------------------------------------------------------- reading

    /** The attribute's value, null when absent or empty. */
    public static String attr(Element e, String name) {
        String value = e.getAttribute(name);
        return value == null || value.length() == 0 ? null : value;
    }

    /** Element children, all or those of one local name. */
    public static List<Element> children(Node parent, String localName) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    public static Element firstChild(Node parent, String localName) {
        List<Element> list = children(parent, localName);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Rebuilds the objects found as children of container, all not new and not modified. */
    public static List<RegistryObject> readObjects(Element container, LifeCycleManager lcm) throws JAXRException {
        List<RegistryObject> objects = new ArrayList<RegistryObject>();
        Map<String, RegistryObject> byId = new HashMap<String, RegistryObject>();
        for (Element e : children(container, null)) {
            RegistryObjectImpl ro = readObject(e, lcm, null);
            if (ro != null) {
                objects.add(ro);
                byId.put(id(ro), ro);
            }
        }
        // References between top-level objects of the result point to the rebuilt objects.
        for (RegistryObject ro : objects) {
            if (ro instanceof AssociationImpl) {
                AssociationImpl a = (AssociationImpl) ro;
                a.setSourceObject(resolve(a.getSourceObject(), byId));
                a.setTargetObject(resolve(a.getTargetObject(), byId));
            } else if (ro instanceof ClassificationImpl) {
                ClassificationImpl c = (ClassificationImpl) ro;
                c.setClassifiedObject(resolve(c.getClassifiedObject(), byId));
            } else if (ro instanceof ExternalIdentifierImpl) {
                ExternalIdentifierImpl ei = (ExternalIdentifierImpl) ro;
                ei.setRegistryObject(resolve(ei.getRegistryObject(), byId));
            }
            markClean(ro);
        }
        return objects;
    }

    private static RegistryObject resolve(RegistryObject ro, Map<String, RegistryObject> byId) throws JAXRException {
        if (ro != null && ro.getClass() == RegistryObjectImpl.class && byId.containsKey(id(ro))) {
            return byId.get(id(ro));
        }
        return ro;
    }

    private static RegistryObjectImpl readObject(Element e, LifeCycleManager lcm, RegistryObjectImpl parent)
            throws JAXRException {
        String name = e.getLocalName();
        RegistryObjectImpl ro;
        if ("ExtrinsicObject".equals(name)) {
            ExtrinsicObjectImpl eo = new ExtrinsicObjectImpl(lcm);
            eo.setMimeType(attr(e, "mimeType"));
            eo.setOpaque("true".equals(attr(e, "isOpaque")));
            eo.setObjectType(reference(new ConceptImpl(lcm), attr(e, "objectType")));
            ro = eo;
        } else if ("RegistryPackage".equals(name)) {
            ro = new RegistryPackageImpl(lcm);
        } else if ("Association".equals(name)) {
            AssociationImpl a = new AssociationImpl(lcm);
            a.setAssociationType(reference(new ConceptImpl(lcm), attr(e, "associationType")));
            a.setSourceObject(reference(new RegistryObjectImpl(lcm), attr(e, "sourceObject")));
            a.setTargetObject(reference(new RegistryObjectImpl(lcm), attr(e, "targetObject")));
            ro = a;
        } else if ("Classification".equals(name)) {
            ClassificationImpl c = new ClassificationImpl(lcm);
            c.setClassificationScheme(reference(new ClassificationSchemeImpl(lcm), attr(e, "classificationScheme")));
            c.setConcept(reference(new ConceptImpl(lcm), attr(e, "classificationNode")));
            c.setValue(attr(e, "nodeRepresentation"));
            c.setClassifiedObject(parent != null ? parent
                    : reference(new RegistryObjectImpl(lcm), attr(e, "classifiedObject")));
            ro = c;
        } else if ("ExternalIdentifier".equals(name)) {
            ExternalIdentifierImpl ei = new ExternalIdentifierImpl(lcm);
            ei.setIdentificationScheme(reference(new ClassificationSchemeImpl(lcm), attr(e, "identificationScheme")));
            ei.setValue(attr(e, "value"));
            ei.setRegistryObject(parent != null ? parent
                    : reference(new RegistryObjectImpl(lcm), attr(e, "registryObject")));
            ro = ei;
        } else {
            // Elements of any other kind give null, and readObjects leaves them out, even though
            // ebRIM 2.1 defines others, such as Organization, Service and ClassificationNode.
            return null;
        }
        if (attr(e, "id") != null) {
            ro.getKey().setId(attr(e, "id"));
        }
        String status = attr(e, "status");
        if (status != null && ro instanceof RegistryEntryImpl) {
            ((RegistryEntryImpl) ro).setStatus(status.endsWith("Approved") ? RegistryEntry.STATUS_APPROVED
                    : status.endsWith("Deprecated") ? RegistryEntry.STATUS_DEPRECATED
                    : status.endsWith("Withdrawn") ? RegistryEntry.STATUS_WITHDRAWN
                    : RegistryEntry.STATUS_SUBMITTED);
        }
        for (Element child : children(e, null)) {
            String childName = child.getLocalName();
            if ("Name".equals(childName)) {
                ro.getName().setValue(localizedValue(child));
            } else if ("Description".equals(childName)) {
                ro.getDescription().setValue(localizedValue(child));
            } else if ("Slot".equals(childName)) {
                SlotImpl slot = new SlotImpl(lcm);
                slot.setName(attr(child, "name"));
                slot.setSlotType(attr(child, "slotType"));
                for (Element list : children(child, "ValueList")) {
                    for (Element value : children(list, "Value")) {
                        slot.getValues().add(value.getTextContent());
                    }
                }
                ro.addSlot(slot);
            } else if ("Classification".equals(childName)) {
                ro.addClassification((ClassificationImpl) readObject(child, lcm, ro));
            } else if ("ExternalIdentifier".equals(childName)) {
                ro.addExternalIdentifier((ExternalIdentifierImpl) readObject(child, lcm, ro));
            }
        }
        return ro;
    }

    private static String localizedValue(Element e) {
        Element ls = firstChild(e, "LocalizedString");
        return ls == null ? null : attr(ls, "value");
    }

    /** The given object standing for the registry object of that id (null when there is no id). */
    private static <T extends RegistryObjectImpl> T reference(T ro, String id) throws JAXRException {
        if (id == null) {
            return null;
        }
        ro.getKey().setId(id);
        ro.setNew(false);
        return ro;
    }

    /** Marks an object and its composed objects as neither new nor modified. */
    public static void markClean(RegistryObject o) throws JAXRException {
        if (!(o instanceof RegistryObjectImpl)) {
            return;
        }
        RegistryObjectImpl ro = (RegistryObjectImpl) o;
        ro.setNew(false);
        ro.setModified(false);
        if (ro instanceof ClassificationImpl) {
            markClean(((ClassificationImpl) ro).getExplicitScheme());
            markClean(((ClassificationImpl) ro).getConcept());
        } else if (ro instanceof ExternalIdentifierImpl) {
            markClean(((ExternalIdentifierImpl) ro).getIdentificationScheme());
        }
        for (Object c : ro.getClassifications()) {
            markClean((RegistryObject) c);
        }
        for (Object ei : ro.getExternalIdentifiers()) {
            markClean((RegistryObject) ei);
        }
    }

    /**
     * The attachment of Content-ID &lt;id&gt; (or, if anyIfNoMatch, the first one), copied in memory; null when
     * there is none.
     */
    public static DataHandler attachment(SOAPMessage message, String id, String mimeType, boolean anyIfNoMatch)
            throws JAXRException {
        AttachmentPart found = null;
        AttachmentPart first = null;
        for (Iterator it = message.getAttachments(); it.hasNext() && found == null; ) {
            AttachmentPart part = (AttachmentPart) it.next();
            first = first == null ? part : first;
            String cid = part.getContentId();
            if (cid != null && cid.replaceAll("^<|>$", "").equals(id)) {
                found = part;
            }
        }
        if (found == null && anyIfNoMatch) {
            found = first;
        }
        if (found == null) {
            return null;
        }
        try {
            String type = mimeType != null ? mimeType : found.getContentType();
            return new DataHandler(new BytesDataSource(found.getRawContentBytes(), type, id));
        } catch (SOAPException e) {
            throw new JAXRException("Cannot read the content of " + id + ": " + e.getMessage(), e);
        }
    }
}
