/*
 * Runs each of three registry calls (saving objects, executing a query, fetching a repository
 * item) on its own daemon thread and makes the caller wait for it, for at most a configured time.
 * The calling thread starts the child and then waits on the shared lock. The child stores either
 * its result in response or its failure in exception, and always notifies the lock. Back in the
 * caller, a stored failure is rethrown first, and a response that is still empty is treated as a
 * timeout.
 */
package com.raltafen.apiXds.ebxmlrr;

import com.raltafen.acrs.xds.core.exception.XDSException;
import com.raltafen.apiXds.util.PropertiesLoader;
import com.sun.xml.registry.ebxml.DeclarativeQueryManagerImpl;
import com.sun.xml.registry.ebxml.infomodel.ExtrinsicObjectImpl;

import java.util.Collection;

import javax.activation.DataHandler;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasis.ebxml.registry.bindings.query.types.ReturnTypeType;

public class EbxmlClientCallFacade {

	private Log log = LogFactory.getLog(getClass());

	/**
	 * Written by the child thread and read by the caller once the wait ends; each public call
	 * returns whatever is stored here, cast to its own type.
	 */
	private Object response = null;
	private JAXRException exception = null;
	private Object lock = new Object();
	// TIME_OUT_MILLI represente le time-out en millisecondes de l'appel
	// si l'appel demande plus de TIME_OUT_MILLI millisecondes, la main est rendue ; 0 signifie une attente sans limite
	private int TIME_OUT_MILLI = 0;
	
	/**
	 * Reads the timeout from the apiXds.client.timeout property. If the property is absent or not
	 * an integer, the exception is only logged and the value stays 0, so calls then wait without
	 * limit.
	 */
	public EbxmlClientCallFacade(){
		super();
		try {
			String timeOutStr = PropertiesLoader.getInstance().getProperty("apiXds.client.timeout");
			TIME_OUT_MILLI = Integer.parseInt(timeOutStr);
		} catch (Exception ex) {
			log.warn("Exception in setting timeout:" + ex);
		}
		log.debug("Timeout set to: " + TIME_OUT_MILLI);
	}
	
	public BulkResponse saveObjects(LifeCycleManager lcm, Collection roCollection) throws JAXRException, XDSException{
		Thread childThread = new DelegateThreadSaveObjects(lcm, roCollection);
		return (BulkResponse) delegateCall2ChildThread(childThread);
	}
	
	
	public BulkResponse executeQuery(DeclarativeQueryManagerImpl dqMgr, Query query, ReturnTypeType returnType) throws JAXRException, XDSException{
		Thread childThread = new DelegateThreadExecuteQuery(dqMgr, query, returnType);
		return (BulkResponse) delegateCall2ChildThread(childThread);
	}
	
	public DataHandler getRepositoryItem(ExtrinsicObjectImpl extImpl) throws JAXRException, XDSException{
		Thread childThread = new DelegateThreadGetRepositoryItem(extImpl);
		return (DataHandler) delegateCall2ChildThread(childThread);
	}
	
	
	private Object delegateCall2ChildThread(Thread childThread) throws JAXRException, XDSException{
		log.debug("Father Launching child thread...");
		// A daemon child that is still blocked after a timeout does not keep the JVM from exiting.
		childThread.setDaemon(true);
		// on force la methode run de la classe thread a s'excecuter dans un thread different
		// l'appel Ebxml sera lance par celle ci
		childThread.start();
		
		try {
			// attente du thread enfant, interrompue par une exception ou un timeout
			log.debug("Father is waiting for child to send the request and receive a response...");
			synchronized (lock) {
				// le thread enfant a pu repondre avant que l'attente ne commence
				if (this.response == null && this.exception == null) {
					if (TIME_OUT_MILLI != 0){
						lock.wait(TIME_OUT_MILLI);
					} else {
						lock.wait();
					}
				}
			}
		}catch (InterruptedException ex) {
			log.debug("Father Interrupted by Exception: "+ ex);
			// Restores the interrupted status for the caller, then falls through to the checks
			// below; with no result yet, an interrupt ends in the timeout error.
			Thread.currentThread().interrupt();
		}
		
		// si une exception se produit dans le thread enfant, celle ci est recuperee et lancee
		if (this.exception != null) {
			// A failure in the child takes precedence over any result and reaches the caller as a
			// JAXRException wrapping the original exception.
			throw this.exception;
		}
		
		log.debug("Father Response=" + this.response);
		if (this.response == null) {
			log.error("Father No response got from the server: time out. Interrupting child thread");
			// Interrupting only asks the child to stop; the XDSException is thrown without waiting
			// for the child to end.
			childThread.interrupt();
			throw new XDSException("No response got from the server: time out");
		}
		
		return this.response;
	}
	
	/**
	 * Inner thread classes write the outer instance's response and exception fields directly,
	 * which is how results cross back to the caller.
	 */
	private class DelegateThreadSaveObjects extends Thread {
		LifeCycleManager lcm;
		Collection registryObjects;
		
		
		DelegateThreadSaveObjects(LifeCycleManager lcm, Collection registryObjects){
			super();
			this.lcm = lcm;
			this.registryObjects = registryObjects;
		}
		
		public void run(){
			try {
				response = lcm.saveObjects(registryObjects);
				log.debug("Child Thread: response got:" + response);
			}catch (Exception ex) {
				// Any exception, checked or not, is wrapped, so the caller only ever has to
				// rethrow a JAXRException.
				exception = new JAXRException(ex);
				log.warn("Child Exception got:" + ex);
			}finally {
				// Notifying in finally wakes the waiting caller on success and on failure alike;
				// notifyAll is only legal while holding lock.
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}
	}
	
	private class DelegateThreadExecuteQuery extends Thread {
		DeclarativeQueryManagerImpl dqMgr;
		Query query;
		ReturnTypeType returnType;
		
		DelegateThreadExecuteQuery(DeclarativeQueryManagerImpl dqMgr, Query query, ReturnTypeType returnType){
			super();
			this.dqMgr = dqMgr;
			this.query = query;
			this.returnType = returnType;
		}
		
		public void run(){
			try {
				response = dqMgr.executeQuery(query, returnType);
				log.debug("Child Thread: response got:" + response);
			}catch (Exception ex) {
				log.warn(ex.getMessage(), ex);
				exception = new JAXRException(ex);
				log.warn("Child Exception got:" + ex);
			}finally {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}
	}

	private class DelegateThreadGetRepositoryItem extends Thread {
		ExtrinsicObjectImpl extImpl;
		DelegateThreadGetRepositoryItem(ExtrinsicObjectImpl extImpl){
			super();
			this.extImpl = extImpl;
		}
		
		public void run(){
			try {
				response = extImpl.getRepositoryItem();
				log.debug("Child Thread: response got:" + response);
			}catch (Exception ex) {
				exception = new JAXRException(ex);
				log.warn(ex.getMessage(), ex);
			}finally {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}
	}
	
}
