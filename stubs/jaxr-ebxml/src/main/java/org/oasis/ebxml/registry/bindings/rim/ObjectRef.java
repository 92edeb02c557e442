// Stand-in for the ebxmlrr JAXR provider (ebXML RIM 2.1 bindings): a reference by id to an object of the registry.
package org.oasis.ebxml.registry.bindings.rim;

public class ObjectRef {

    private String id;

    public ObjectRef() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String toString() {
        return "ObjectRef[" + id + "]";
    }
}
