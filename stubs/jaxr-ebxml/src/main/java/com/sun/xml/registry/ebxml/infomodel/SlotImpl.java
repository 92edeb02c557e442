// Stand-in for the ebxmlrr JAXR provider: a slot (name, type, values kept as an ArrayList).
package com.sun.xml.registry.ebxml.infomodel;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.Slot;

public class SlotImpl implements Slot {

    private String name;
    private String slotType;
    private ArrayList values = new ArrayList();

    public SlotImpl(LifeCycleManager lcm) throws JAXRException {
    }

    public String getName() throws JAXRException {
        return name;
    }

    public void setName(String name) throws JAXRException {
        this.name = name;
    }

    public String getSlotType() throws JAXRException {
        return slotType;
    }

    public void setSlotType(String slotType) throws JAXRException {
        this.slotType = slotType;
    }

    /** An ArrayList. */
    public Collection getValues() throws JAXRException {
        return values;
    }

    public void setValues(Collection values) throws JAXRException {
        this.values = values == null ? new ArrayList() : new ArrayList(values);
    }
}
