package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSDocumentSourceItf;
import com.raltafen.acrs.xds.core.XDSMetadataCore;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the identifiers of one document source. When a constructor rejects its input it throws
 * nothing: it sets errorMessage and leaves the fields null, so callers must check errorMessage.
 */
public class XDSDocumentSource implements XDSDocumentSourceItf  {

	private Log log = LogFactory.getLog(getClass());
	
	// Liste des documents source
	public static final String MEIBO_ID = "MEIBO"; 
	public static final String CROSSWAY_VILLE_OID = "1.2.250.1.Raltafen.CrosswayVille";
	public static final String MEIBO_OID = "1.2.250.1.Raltafen.MEIBO";
	public static final String EGLANTINE_OID = "1.2.250.1.Raltafen.Eglantine";
	public static final String MEDICLICK_OID = "1.2.250.1.Raltafen.Mediclick";
	public static final String MEDISTORY_OID = "1.2.250.1.Medistory";
	public static final String BERGONIE_SIH_ID = "1.2.250.1.Raltafen.Bergonie";
	public static final String FINESS_TYPE = "FINESS";
	public static final String FINESS_OID = "1.2.250.1.finess";
	
	private String id;
	protected String OID;
	protected String id_CX;
	protected String assigningAutorityOID;
	String errorMessage = "";
	
    /**
     * Permet de construire un id_CX.
     * @param OID
     * @return le HD_OID qui correspond à l'OID en paramètre sous la forme d'une chaine de caractères
     */
    protected static String get_HD_OID (String OID) {
        // Builds the HD form of an OID. For example, "1.2.3" becomes "&1.2.3&ISO".
        return "&"+OID+"&ISO";
    }
    
    /**
     * Processus inverse de get_HD_OID
     * Permet de récupérer un OID simple à partir d'un OID à la mode HD (&OID&ISO)
     * @param HD_OID
     * @return l'OID décodé.
     */
    protected static String get_OID (String HD_OID) {
    	// Drops the first character and the last four, so input must have the shape that
    	// get_HD_OID builds. For example, "&1.2.3&ISO" gives "1.2.3". Input shorter than five
    	// characters makes substring throw.
    	return HD_OID.substring(1, HD_OID.length()-4);
    }
    

    protected XDSDocumentSource () {
    	
    }
    
	public XDSDocumentSource (String id, String assigningAuthorityOID) {
		XDSMetadataCore.getInstance();			// initialisation du moteur technique XDS
		if (XDSMetadataCore.XDSFRENCH_SPECIFICITIES_ENABLE) {
			// The non-short-circuit | evaluates both lengths, so a null in either argument throws
			// NullPointerException.
			if ((id.length() == 0) | (assigningAuthorityOID.length() == 0)) {
				String msg = "L'id et le domaine d'affinité d'une source de document sont obligatoires";
				errorMessage = msg;
				log.error("XDSDocumentSource : " + msg);
				return;
			}
			this.id = id;
			this.assigningAutorityOID = assigningAuthorityOID;
			// With id "ABC" and authority "1.2.3", OID is "1.2.3.ABC" and id_CX is
			// "ABC^^^&1.2.3&ISO^RI".
			this.OID = this.getAssigningAutorityOID() + "." + id;
			this.id_CX =  id + "^^^" + get_HD_OID(assigningAuthorityOID) + "^RI";
			log.debug("Création d'une source de document : " + this.id_CX);
		} else {
			// In this branch no empty check is made, and OID and id_CX are the raw id.
			this.id = id;
			this.assigningAutorityOID = assigningAuthorityOID;
			this.OID = id;
			this.id_CX = id;
			log.debug("Création d'une source de document : " + this.id_CX);
		}
	}

	public XDSDocumentSource (String id) {
		XDSMetadataCore.getInstance();			// initialisation du moteur technique XDS
		// Unlike the two-argument constructor, an empty id is only recorded and construction goes
		// on. The authority is always FINESS_OID, whatever the flag.
		if ((id.length() == 0)) {
			String msg = "L'id d'une source de document est obligatoire";
			errorMessage = msg;
			log.error("XDSDocumentSource : " + msg);
		}
		this.id = id;
		this.assigningAutorityOID = FINESS_OID;
		this.OID = FINESS_OID + "." + id;
		this.id_CX =  id + "^^^" + get_HD_OID(FINESS_OID) + "^RI";
		log.debug("Création d'une source de document : " + this.id_CX);

	}

	/**
	 * @return the assigningAutorityOID
	 */
	public String getAssigningAutorityOID() {
		return assigningAutorityOID;
	}


	@Override
	public String toString() {
		return "id="+id+", OID="+OID+", id_CX="+id_CX+", assigningAutorityOID="+assigningAutorityOID;
	}

	
}
