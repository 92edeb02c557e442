package com.raltafen.apiXds.ebxmlrr;

import com.raltafen.apiXds.XDSException;
import com.sun.xml.registry.ebxml.BusinessLifeCycleManagerImpl;
import com.sun.xml.registry.ebxml.infomodel.ClassificationImpl;
import com.sun.xml.registry.ebxml.infomodel.ClassificationSchemeImpl;
import com.sun.xml.registry.ebxml.infomodel.InternationalStringImpl;
import com.sun.xml.registry.ebxml.infomodel.KeyImpl;
import com.sun.xml.registry.ebxml.infomodel.RegistryObjectImpl;
import com.sun.xml.registry.ebxml.infomodel.SlotImpl;

import java.util.Collections;
import java.util.List;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Slot;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory générant les objets RegistryObject à partir du life cycle manager.
 * @see RegistryObjectImpl
 */
public class XDSRegistryObjectFactory {
    
	/**
	 * All objects below are built against this lifecycle manager, which is set once in the
	 * constructor.
	 */
	private BusinessLifeCycleManagerImpl m_lcm;
	private Log log = LogFactory.getLog(this.getClass());
    
    /**
     * Instantiates a new registry object factory.
     *
     * @param lcm the lcm
     */
    public XDSRegistryObjectFactory(BusinessLifeCycleManagerImpl lcm) {
    	m_lcm = lcm;
	}
    
    /**
     * Creates the key.
     *
     * @param uuid the uuid
     * @return the key
     * @throws XDSException the factory exception
     */
    public Key createKey(String uuid) throws XDSException {
        // Each create method turns a JAXRException into a FactoryException, so callers only ever
        // see an XDSException.
        try {
            Key key = new KeyImpl(getLifeCycleManager());
            key.setId(uuid);
            return key;
        } catch (JAXRException jex) {
          throw new FactoryException(jex);
        }
    }
    
    /**
     * Creates the classification.
     *
     * @param value the value
     * @return the classification
     * @throws XDSException the factory exception
     */
    public Classification createClassification(String value) throws XDSException {
        try {
            Classification classification = new ClassificationImpl(getLifeCycleManager());
            classification.setValue(value);
            return classification;
        } catch (JAXRException jex) {
            throw new FactoryException(jex);
        }
    }

    /**
     * Creates the classification scheme.
     *
     * @param uuid the uuid
     * @return the classification scheme
     * @throws XDSException the factory exception
     */
    public ClassificationScheme createClassificationScheme(String uuid) throws XDSException {
        try {
            ClassificationScheme scheme = new ClassificationSchemeImpl(getLifeCycleManager());
            // The scheme carries only the given uuid as its key. No other attribute is set on it.
            scheme.setKey(createKey(uuid));
            return scheme;
        } catch (JAXRException jex) {
            throw new FactoryException(jex);
        }
    }

    /**
     * Creates the slot.
     *
     * @param name the name
     * @param value the value
     * @return the slot
     * @throws XDSException the factory exception
     */
    public Slot createSlot(String name, String value) throws XDSException {
        // The value is wrapped in an immutable one-element list. A null value gives a list holding
        // one null.
        return createSlot(name, Collections.singletonList(value));
    }

    /**
     * Creates the slot.
     *
     * @param name the name
     * @param values the values
     * @return the slot
     * @throws XDSException the factory exception
     */
    public Slot createSlot(String name, List values) throws XDSException {
        try {
            SlotImpl ebSlot = new SlotImpl(getLifeCycleManager());
            ebSlot.setName(name);
            // The list is passed on as given. Its elements are not checked or converted.
            ebSlot.setValues(values);
            return ebSlot;
        } catch (JAXRException jex) {
            throw new FactoryException(jex);
        }
    }

    /**
     * Creates the international string.
     *
     * @param value the value
     * @return the internationalstring
     * @throws XDSException the factory exception
     */
    public InternationalString createInternationalString(String value) throws XDSException {
        try {
            InternationalString ebString = new InternationalStringImpl(getLifeCycleManager());
            ebString.setValue(value);
            return ebString;
        } catch (JAXRException jex) {
            throw new FactoryException(jex);
        }
    }
    
    /**
     * Creates the external identifier.
     *
     * @param uuid the uuid
     * @param name the name
     * @param value the value
     * @return the external identifier
     * @throws XDSException the factory exception
     */
    public ExternalIdentifier createExternalIdentifier(String uuid, String name, String value) throws XDSException {
        try {
            // The identification scheme is rebuilt from its uuid on every call and is never looked
            // up.
            ClassificationScheme scheme = createClassificationScheme(uuid);
            ExternalIdentifier externalIdentifier = getLifeCycleManager().createExternalIdentifier(scheme, name, value);
            // The cast assumes the identification scheme is the ClassificationSchemeImpl built
            // above.
            RegistryObjectImpl ro = (RegistryObjectImpl)externalIdentifier.getIdentificationScheme();
            // Clearing the modified and new flags keeps the scheme from being handled as a new or
            // changed object of its own when the identifier is saved. Only its key is referenced.
            ro.setModified(false);
            ro.setNew(false);
            return externalIdentifier;            
        }
        catch (JAXRException ex) {
            throw new FactoryException(ex); 
        }
    }

  /**
   * This is an inner, non-static class, so it needs an enclosing factory and is only created from
   * within one. Whatever the cause, it carries the document-parse message and code.
   */
  public class FactoryException extends XDSException {

    /**
     * @param t the cause
     */
    public FactoryException(Throwable t) {
      super(XDSException.XDSDOCUMENT_PARSE_EXCEPTION_MSG, t, XDSException.XDSDOCUMENT_PARSE_EXCEPTION);
    }
  }
    
    /**
     * Gets the life cycle manager.
     *
     * @return the life cycle manager
     */
    public BusinessLifeCycleManagerImpl getLifeCycleManager() {
    	return m_lcm;
	}
}
