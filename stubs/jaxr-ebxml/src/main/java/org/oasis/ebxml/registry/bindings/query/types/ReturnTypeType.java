// Stand-in for the ebxmlrr JAXR provider (ebXML Registry 2.1 bindings): the query return types the client uses.
package org.oasis.ebxml.registry.bindings.query.types;

public final class ReturnTypeType {

    public static final ReturnTypeType LEAFCLASS = new ReturnTypeType("LeafClass");
    public static final ReturnTypeType LEAFCLASSWITHREPOSITORYITEM = new ReturnTypeType("LeafClassWithRepositoryItem");

    private final String value;

    private ReturnTypeType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
