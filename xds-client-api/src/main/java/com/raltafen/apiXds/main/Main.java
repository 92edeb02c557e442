/*
 * Runs one XDS client operation from the command line: the first argument picks an Executor
 * subclass by name from a registry map, and the remaining arguments fill its connection and
 * identity fields. Each Executor starts from defaults read out of main.properties, and positional
 * arguments then override them, so a value left off the command line keeps its configured default.
 * Main builds the map in its constructor, parses the arguments, prints the settings in use and
 * finally calls execute on the chosen executor. Too few arguments or an unknown executor name
 * print usage and end the process with status -1.
 */
package com.raltafen.apiXds.main;

import com.raltafen.acrs.xds.core.XDSErrorItf;
import com.raltafen.apiXds.main.executors.RetrieveDocumentExecutor;
import com.raltafen.apiXds.main.executors.RetrieveFolderExecutor;
import com.raltafen.apiXds.main.executors.RetrieveSubmissionExecutor;
import com.raltafen.apiXds.main.executors.SubmitDocumentExecutor;
import com.raltafen.apiXds.main.executors.SubmitDocumentWithFolderRefExecutor;
import com.raltafen.apiXds.main.executors.XDSConsentSubmissionExecutor;
import com.raltafen.apiXds.util.PropertiesLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class Main {

	private Executor m_executor;
	
	/**
	 * Maps executor names to their classes using raw types. The Main constructor fills it, so it
	 * stays empty until a Main is created.
	 */
	static Map EXECUTOR_MAP = new HashMap();
	
	protected Main() {
		EXECUTOR_MAP.put(SubmitDocumentExecutor.NAME, SubmitDocumentExecutor.class);
		EXECUTOR_MAP.put(SubmitDocumentWithFolderRefExecutor.NAME, SubmitDocumentWithFolderRefExecutor.class);
		EXECUTOR_MAP.put(RetrieveDocumentExecutor.NAME, RetrieveDocumentExecutor.class);
		EXECUTOR_MAP.put(RetrieveFolderExecutor.NAME, RetrieveFolderExecutor.class);
		EXECUTOR_MAP.put(RetrieveSubmissionExecutor.NAME, RetrieveSubmissionExecutor.class);
		EXECUTOR_MAP.put(XDSConsentSubmissionExecutor.NAME, XDSConsentSubmissionExecutor.class);
	}
	
	public static void main(String[] args) {
		Main main = new Main();

		try {
			main.readArgs(args);
			// Needs readArgs to run first, because the executor only exists once args[0] has been
			// resolved. Any exception from either step is only printed.
			main.getExecutor().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	protected void readArgs(String[] args) throws Exception {

		// Fewer than three arguments (executor, registry URL, patient id) ends the process here,
		// so the checks below never see a shorter array.
		if (args.length < 3) {
			exit();
		}

		if (args.length > 0 && args[0]!= null)
			this.setExecutor(getExecutorFrom(args[0]));
		if (args.length > 1 && args[1]!= null)
			this.getExecutor().setRegistryUrl(args[1]);
		if (args.length > 2 && args[2]!= null)
			this.getExecutor().setPatientId(args[2]);
		// Arguments beyond the third are optional, and each one present replaces the default the
		// executor loaded from main.properties.
		if (args.length > 3 && args[3]!= null)
			this.getExecutor().setPatientAuthorityId(args[3]);
		if (args.length > 4 && args[4]!= null)
			this.getExecutor().setAuthorId(args[4]);
		if (args.length > 5 && args[5]!= null)
			this.getExecutor().setNetworkId(args[5]);
		if (args.length > 6 && args[6]!= null) {
			// The seventh argument is used both as the file to submit and as the folder for
			// retrieved documents, so it is also written under both default keys of the loaded
			// properties.
			m_executor.setFilepath(args[6]);
			m_executor.getProps().setProperty("xds.main.default.file", args[6]);
			m_executor.getProps().setProperty("xds.main.default.folder", args[6]);
		}
		
		this.getExecutor().printUsed();

	}

	private Executor getExecutorFrom(String name) throws Exception {
		if (!EXECUTOR_MAP.containsKey(name))
			exit();
		// Instantiates the class by reflection, so each registered class needs a reachable
		// no-argument constructor. Instantiation failures propagate up to main.
		return (Executor) ((Class) EXECUTOR_MAP.get(name)).newInstance();
	}

	/**
	 * Does not return, because System.exit stops the JVM after the usage text is printed.
	 */
	protected void exit() {
		printUsage();
		System.exit(-1);
	}

	protected void printUsage() {
        System.err.println("java -jar xds-client-api.jar <executorName> <registryUrl> <patientId> <authorId> <networkId> <filepath> <authorType>");
        System.err.println("Possible executors (args[0]) are : "); 
        for(Iterator it = EXECUTOR_MAP.keySet().iterator(); it.hasNext();) {
            System.err.println("\t" + it.next());
        }
		
        System.err.println("registryUrl (args[1]) : the server url");
        System.err.println("patientId (args[2]) : the patient identification.");
        System.err.println("patientAuthorityId (args[3]) : the patient authority identification.");
        System.err.println("authorId (args[4]) : the author identification.");
        System.err.println("networkId (args[5]) : the network identification.");
        System.err.println("filePath (args[6]) : the file path to submit a document or a folder path to retrieve documents.");
	}

	protected Executor getExecutor() {
		return m_executor;
	}

	protected void setExecutor(Executor m_executor) {
		this.m_executor = m_executor;
	}

	/**
	 * Holds the settings shared by every operation. Subclasses supply getName and the operation
	 * itself in execute.
	 */
	public abstract static class Executor {

		private String patientId;

		private String patientAuthorityId;
		
		private String authorId;

		private String networkId;

		/**
		 * Fallback that is kept when main.properties gives no author type.
		 */
		private String authorType = "ADELI";

		private String filepath;

		private String registryUrl;

		private XDSErrorItf error;

		/**
		 * Reads the defaults before any setter from readArgs runs. A missing key leaves its field
		 * null, except authorType, which keeps its fallback.
		 */
		protected Executor() {
		       try {
		            PropertiesLoader.getInstance().load("main.properties");
		            setPatientId(getProps().getProperty("xds.main.default.patient.id"));
		            setPatientAuthorityId(getProps().getProperty("xds.main.default.patient.authority.id"));
		            setAuthorId(getProps().getProperty("xds.main.default.author.id"));
		            setNetworkId(getProps().getProperty("xds.main.default.network.id"));
		            setAuthorType(getProps().getProperty("xds.main.default.author.type", getAuthorType()));
		            setRegistryUrl(getProps().getProperty("xds.main.default.registry.url"));
		        } catch (Exception xex) {
		        	System.err.println("main.properties not in the classpath");
		        }
		    }

		
		public abstract String getName();

		public abstract void execute() throws Exception;

		public String getPatientId() {
			return patientId;
		}

		public void setPatientId(String ipp) {
			this.patientId = ipp;
		}

		public void setAuthorId(String authorId) {
			this.authorId = authorId;
		} 
		
		public String getAuthorId() {
			return authorId;
		} 
		
		public String getFilepath() {
			return filepath;
		}

		public void setFilepath(String filepath) {
			this.filepath = filepath;
		}

		public String getAuthorType() {
			return authorType;
		}

		public void setAuthorType(String authorType) {
			this.authorType = authorType;
		}

		/**
		 * Echoes the effective settings to stderr after argument parsing, so the mix of defaults
		 * and overrides is visible.
		 */
		public void printUsed() {
			System.err.println("executor : " + getName());
			System.err.println("registryURL :" + this.getRegistryUrl());
			System.err.println("patientId :" + this.getPatientId());
			System.err.println("patientAuthorityId :" + this.getPatientAuthorityId());
			System.err.println("authorId :" + this.getAuthorId());
			System.err.println("networkId :" + this.getNetworkId());
			System.err.println("filePath :" + this.getFilepath());
		}
		
		/**
		 * Returns the properties held by the PropertiesLoader singleton, the same source the
		 * constructor reads from and readArgs writes into.
		 */
		protected Properties getProps() {
	       return PropertiesLoader.getInstance().getProperties();
	    }
		
		public XDSErrorItf getError() {
			return error;
		}

		/**
		 * Lets subclasses record an XDS error that callers can read through getError.
		 */
		protected void setError(XDSErrorItf error) {
			this.error = error;
		}

		public String getNetworkId() {
			return networkId;
		}

		public void setNetworkId(String authorNetworkId) {
			this.networkId = authorNetworkId;
		}

		public String getRegistryUrl() {
			return registryUrl;
		}

		public void setRegistryUrl(String registryUrl) {
			this.registryUrl = registryUrl;
		}

		public String getPatientAuthorityId() {
			return patientAuthorityId;
		}

		public void setPatientAuthorityId(String patientAuthorityId) {
			this.patientAuthorityId = patientAuthorityId;
		}
	}
}
