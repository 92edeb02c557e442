package com.raltafen.apiXds.util;

import com.raltafen.acrs.dictao.signature.SignatureException;
import com.raltafen.acrs.dictao.signature.SignatureUtil;
import com.raltafen.acrs.dictao.signature.Signer;
import com.raltafen.acrs.xds.core.exception.XDSException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe permettant d'initialiser et récupérer un signeur.
 * L'implémentation de Signer est choisie avec la propriété
 * xds-dmp.api.signature.signer.class, par exemple
 *  - com.raltafen.acrs.dictao.signature.impl.CPSSigner
 *  
 * Permet aussi de fixer le chemin de la librairie de signature
 * 
 */
public class SignerInitializer {

	private Log log = LogFactory.getLog(this.getClass());

	private static SignerInitializer instance;

	private Signer signer;
	
	/**
	 * Static and set only after a successful call. A failure is logged and tried again at the next
	 * setSignerClass with a class name, even on another instance.
	 */
	private static boolean signatureApiPathInitialized = false;

	/**
	 * Les implémentation de signer sont modifiables dans apiXds.properties avec la cle xds-dmp.api.signature.signer.class
	 * A défaut, CPSSigner est utilisé si apiXds.client.weight vaut Heavy.
	 */
	private SignerInitializer() throws XDSException {
		// A null class name (property absent) may fall back to CPSSigner. An empty value is kept,
		// and setSignerClass then leaves no signer.
		String signerClassName = PropertiesLoader.getInstance().getProperty("xds-dmp.api.signature.signer.class");
		String weight = PropertiesLoader.getInstance().getProperty("apiXds.client.weight");
		// "Heavy" is compared case-insensitively, so "heavy" or "HEAVY" also select CPSSigner.
		if (signerClassName == null
				&& weight != null
				&& weight.equalsIgnoreCase("Heavy")) {
			signerClassName = "com.raltafen.acrs.dictao.signature.impl.CPSSigner";
		}
		setSignerClass(signerClassName);
	}

	/**
	 * @return instance
	 */
	public static SignerInitializer getInstance() throws XDSException {
		// Creates the instance lazily, without locking.
		if (instance == null)
			instance = new SignerInitializer();
		return instance;
	}

	/**
	 * @return signer
	 */
	public Signer getSigner() {
		return signer;
	}

	/**
	 * Methode qui instancie un signer en fonction de la valeur de la propriete xds-dmp.api.signature.signer.class
	 * @param signerClassName classe du signeur à utiliser, null si aucune.
	 * @throws XDSException en cas de problème.
	 */
	public void setSignerClass(String signerClassName) {
		log.debug("setSignerClass(" + signerClassName + ")");
		try {
			// Null or empty clears the signer. Otherwise the class must have a public no-argument
			// constructor and implement Signer, else the cast fails.
			if (signerClassName != null && signerClassName.length() > 0) {
				Class signerClass = Class.forName(signerClassName);
				Constructor constructor = signerClass.getConstructor();
				signer = (Signer)constructor.newInstance();
				signer.setProperties(PropertiesLoader.getInstance().getProperties());

				if (!signatureApiPathInitialized) {
					// The native library path key takes priority. The heavy-client load path is
					// read only when it is absent.
					String apiPath = PropertiesLoader.getInstance().getProperty(PropertiesLoader.SIGNATURE_LOAD_PATH_KEY);
					if (apiPath == null) {
						apiPath = PropertiesLoader.getInstance().getProperty("apiXds.heavyClient.security.loadPath");
					}
					try {
						setSignatureApiPath(getSignatureApiPathFrom(apiPath));			
						signatureApiPathInitialized = true;
					} catch ( Exception ex) {
						log.warn("Not able to setSignatureApiPath", ex);
					}
				}
			} else {
				signer = null;
			}
		} catch (IllegalArgumentException ex) {
			throw new XDSException(ex);
		} catch (SecurityException ex) {
			throw new XDSException(ex);
		} catch (NoSuchMethodException ex) {
			throw new XDSException(ex);
		} catch (InvocationTargetException ex) {
			throw new XDSException(ex);
		} catch (InstantiationException ex) {
			throw new XDSException(ex);
		} catch (IllegalAccessException ex) {
			throw new XDSException(ex);
		} catch (ClassNotFoundException ex) {
			throw new XDSException(ex);
		}
	}
	
	/**
	 * Check native library first from "apiPath" value (or "." if missing), then
	 * in apiPath/<OS Folder>, then in <OS Folder>, then in ./target/nativeLib/<OS Folder> then in ./nativeLib/<OS Folder>
	 * @param presumedSignatureApiPath Path from which we search native library. Init from "xds-dmp.api.signature.native.library.path" or "apiXds.heavyClient.security.loadPath" Property.
	 * @return Absolute path where library can be found, or the last tried path if it is not found.
	 */
	private String getSignatureApiPathFrom(String presumedSignatureApiPath) {
		// Relative paths resolve against the working directory. With no configured path the search
		// starts at ".".
		if (presumedSignatureApiPath == null || presumedSignatureApiPath.length() == 0) {
			presumedSignatureApiPath = ".";
		}
		log.debug("getSignatureApiPathFrom(" +presumedSignatureApiPath + ")");
		File signatureApiFile = new File(presumedSignatureApiPath);
		// Check OS Folder name
		String osFolderName = SignatureUtil.getInstance().getOSLibraryFolderName();
		
		// Each step replaces the candidate only while it is not an existing directory. The first
		// directory found is kept. Example with path "/opt/sig": /opt/sig, then /opt/sig/<os>,
		// then <os>, then ./target/nativeLib/<os>, then ./nativeLib/<os>.
		if(!signatureApiFile.exists() || !signatureApiFile.isDirectory()) {
			log.debug("\t not found in :"+signatureApiFile.getAbsolutePath());
			signatureApiFile = new File(presumedSignatureApiPath + File.separator + osFolderName);
		} 
		if(!signatureApiFile.exists() || !signatureApiFile.isDirectory()) {
			log.debug("\t not found in :"+signatureApiFile.getAbsolutePath());
			signatureApiFile = new File(osFolderName);
		} 
		if(!signatureApiFile.exists() || !signatureApiFile.isDirectory()) {
			log.debug("\t not found in :"+signatureApiFile.getAbsolutePath());
			signatureApiFile = new File("./target/nativeLib/" + osFolderName);
		}
		
		if(!signatureApiFile.exists() || !signatureApiFile.isDirectory()) {
			log.debug("\t not found in :"+signatureApiFile.getAbsolutePath());
			signatureApiFile = new File("./nativeLib/" + osFolderName);
		}
		// Nothing found: the last candidate, ./nativeLib/<os>, is returned anyway as an absolute
		// path.
		if(!signatureApiFile.exists() || !signatureApiFile.isDirectory()) {
			log.debug("\t not found in :"+signatureApiFile.getAbsolutePath());
		}
		return signatureApiFile.getAbsolutePath();
	}

	/**
	 * @param signatureApiPath chemin de l'api de signature à utiliser.
	 */
	public void setSignatureApiPath(String signatureApiPath) {
		try {
			SignatureUtil.getInstance().setSignatureApiPath(signatureApiPath);
		} catch (SignatureException ex) {
			// Rethrown unchecked. When called from setSignerClass, this is caught there and logged
			// as a warning.
			throw new RuntimeException(ex);
		} 
	}

	/**
	 * Statically sets Signature APi path.
	 * @param signatureApiPath chemin de l'api de signature à utiliser.
	 */
	public static void setSignatureApiPathStatically(String signatureApiPath) {
		// Creates the instance, and with it the signer, if none exists yet.
		getInstance().setSignatureApiPath(signatureApiPath);
	}

}
