/*
 * Models a document author and keeps three encoded slot strings, authorPerson, authorInstitution
 * and authorDepartment, in step with its plain fields. Public constructors and setters check their
 * input, record problems through addError instead of throwing, then rebuild the matching string
 * with a private encoder. The protected init methods do the reverse, splitting a received string
 * on '^' back into fields at the same positions. XDSMetadata.XDSFRENCH_SPECIFICITIES_ENABLE
 * chooses between the French HL7 layouts and a name-only form. setDepartment copies the
 * institution's authority, so the institution has to be set first.
 */
package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSAuthorItf;
import com.raltafen.acrs.xds.core.XDSErrorable;
import com.raltafen.apiXds.helpers.DefaultXDSErrorable;
import com.raltafen.apiXds.helpers.XDSErrorFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe décrivant un auteur ou une personne
 *
 */
public class XDSAuthor extends DefaultXDSErrorable  implements XDSAuthorItf, XDSErrorable {

	private Log log = LogFactory.getLog(getClass());
	
	/**
	 * Fields start empty, so the encoders do not write null for a part that was never set.
	 */
	private String lastName = "";
	private String firstName = "";
	private String title = "";
	private String idAssigningAuthorityOID = "";
	private String idType = "";
	String id = "";
	
	private String institutionName = "";
	private String institutionId = "";
	private String institutionAssigningAuthorityOID = "";
	private String institutionAssigningAuthorityType = "";
	
	private String departmentName = "";
	private String departmentId = "";
	private String departmentAssigningAuthorityOID = "";
	private String departmentAssigningAuthorityType = "";
	
	/**
	 * Encoded slot values built by the private encoders. setTitle, setLastName, setFirstName and
	 * the department setters change fields without rebuilding these strings.
	 */
	protected String authorPerson = "";
	protected String authorInstitution = "";
	protected String authorDepartment = "";
	
	/**
	 * l'id de réseau
	 */
	private String networkId;
	


	
	/**
	 * Constructeur par défaut, utilisé lors de la lecture d'un document depuis le serveur
	 */
	protected XDSAuthor () {
		// les informations de l'auteur sont ensuite renseignées par initAuthorPerson
		XDSMetadata.init();
	}
	
	public XDSAuthor (String _id, String _lastName, String _firstName, String _assigningAuthorityOID, String _idType) {
		// The chained constructor sets its own idType and authority; the lines below overwrite
		// them with the caller's values, empty if null. Errors recorded lower in the chain do not
		// stop these assignments.
		this (_id, _lastName, _firstName);
		if (_assigningAuthorityOID == null) {
			_assigningAuthorityOID = "";
		}
		if (_idType == null) {
			_idType = "";
		}
		idType = _idType;
		idAssigningAuthorityOID = _assigningAuthorityOID;
		authorPerson = setauthorPerson();
	}
	
	public XDSAuthor (String numAdeli, String lastName, String firstName) {
		this (lastName, firstName);
		if (numAdeli == null) {
			numAdeli = "";
		}
		// This return only ends this constructor, leaving id empty with the error recorded; a
		// calling constructor still runs its own lines afterwards.
		if (numAdeli.length() == 0) {
			addError (new XDSException ("Le numéro adéli des professionnels est obligatoire"));
			return;
		}
		idType = "ADELI";
		// Fixed type and authority; setauthorPerson wraps the authority as &OID&ISO.
		idAssigningAuthorityOID = "1.2.250.1.n.rrr";
		id = numAdeli;
		authorPerson = setauthorPerson();
	}
	
	public XDSAuthor (String numAdeli, String lastName, String firstName, String title) {
		this (numAdeli, lastName, firstName);
		if (title == null) {
			title = "";
		}
		this.setTitle(title);
		// The string built in the chained constructor had an empty title at field 5, so it is
		// rebuilt here.
		authorPerson = setauthorPerson();
	}

	/**
	 * Constructeur XDSAuthor. Les professionnels doivent être identifiés par leur nom ou leur prénom
	 * @param lastName nom du professionnel
	 * @param firstName prénom du professionnel
	 */
	public XDSAuthor (String lastName, String firstName) {
		this();
		if (lastName == null) {
			lastName = "";
		}
		if (firstName == null) {
			firstName = "";
		}
		// Only both names empty is an error; one name alone is accepted.
		if (lastName.length() == 0 && firstName.length() == 0) {
			addError (new XDSException ("Le nom ou le prénom des professionnels sont obligatoires"));
			return;
		}
		this.setLastName(lastName);
		this.setFirstName(firstName);
		authorPerson = setauthorPerson();
		log.debug("Création d'un auteur : " + getAuthorPerson());
	}
	
	/**
	 * XCN -> France : id^lastName^firstName^^^title^^^HD^^^^idType
	 *        sinon : ^lastName^firstName^^^
	 * @return slot authorperson
	 */
	private String setauthorPerson() {
		// In French mode the result has 13 '^'-separated fields: id, last name and first name at 0
		// to 2, title at 5, &OID&ISO at 8 and idType at 12. These are the indices initAuthorPerson
		// reads. The other form gives 6 fields with the id empty.
		String authorInfo;
		if (XDSMetadata.XDSFRENCH_SPECIFICITIES_ENABLE) {
			authorInfo = id + "^" + this.getLastName() + "^" + getFirstName() + "^^^";
			authorInfo = authorInfo + this.getTitle() + "^^^" + XDSDocumentSource.get_HD_OID(idAssigningAuthorityOID)+ "^^^^" + idType;		
		} else {
			authorInfo = "^" + this.getLastName() + "^" + this.getFirstName() + "^^^";
		}
		return authorInfo;
	}

	/**
	 * Obtention des informations auteur à partir des informations reçues du slot Classification AuthorPerson
	 */
	protected void initAuthorPerson(String authorPerson) throws XDSException {
		// Stored before parsing, so the raw value is kept even if the parsing below throws.
		this.authorPerson = authorPerson;
		// The -1 limit keeps trailing empty fields; without it the non-French form would shrink
		// from 6 fields to 3 and no title would be read.
		String[] array = authorPerson.split("\\^", -1);
		try {
			// The field count decides how much is read, whatever the French flag; a short string
			// leaves the later fields unchanged.
			if (array.length >= 1) {
				id = array[0];
			}
			if (array.length >= 2) {
				this.setLastName(array[1]);
			}
			if (array.length >= 3) {
				this.setFirstName(array[2]);
			}
			if (array.length >= 6) {
				this.setTitle(array[5]);
			}
			if (array.length >= 13) {
				String idAssigningAuthorityOID_HD = array[8];
				// A field-8 value shorter than five characters makes get_OID's substring throw,
				// and the catch reports that as an XDSException quoting the slot.
				idAssigningAuthorityOID = XDSDocumentSource.get_OID(idAssigningAuthorityOID_HD);
				idType = array[12];
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new XDSException("Erreur de format du slot AuthorPerson : " + authorPerson + " " + e.getMessage());
		}
	}

	/**
	 * In French mode the result splits into 10 fields: name at 0, &OID&ISO at 5, the authority
	 * type at 6 and the id at 9, matching initAuthorInstitution. Otherwise only the name is sent.
	 */
	private String setauthorInstitution() {
			String authorinst;
			if (XDSMetadata.XDSFRENCH_SPECIFICITIES_ENABLE) {
				// XON -> France : nom^^^^^HD^type^^^id
				authorinst = this.institutionName + "^^^^" + "^" + XDSDocumentSource.get_HD_OID(this.institutionAssigningAuthorityOID);
				authorinst = authorinst + "^" + this.institutionAssigningAuthorityType + "^";
				authorinst = authorinst + "^";
				authorinst = authorinst + "^" + this.institutionId;
			} else {
				authorinst = this.institutionName;
			}

		return authorinst;
	}
	
	protected void initAuthorInstitution(String authorInstitution) throws XDSException {
		this.authorInstitution = authorInstitution;
		if (XDSMetadata.XDSFRENCH_SPECIFICITIES_ENABLE) {
			// The -1 limit keeps trailing empties, so a value with an empty id still gives 10
			// fields.
			String[] array = authorInstitution.split("\\^", -1);
		
			try {
				// XDSI : Organization Name
				if (array.length >= 1) {
					institutionName = array[0];
				}
				// Fewer than 10 fields sets only the name and leaves the identifier fields as they
				// were.
				if (array.length >= 10) {
					String institutionAssigningAuthorityOID_HD = array[5];
					institutionAssigningAuthorityOID = XDSDocumentSource.get_OID(institutionAssigningAuthorityOID_HD);
					institutionAssigningAuthorityType = array[6];
					institutionId = array[9];
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new XDSException("Erreur de format du slot AuthorInstitution : " + authorInstitution + " " + e.getMessage());
			}
		} else {
			// Outside French mode the whole received value, '^' included, becomes the name.
			institutionName = authorInstitution;
		}
	}

	/**
	 * Affecte l'institution ou l'entreprise pour l'auteur
	 * Permet d'indiquer les informations d'adressage des valeurs associées 
	 * Règle : le nom de l'institution est obligatoire
	 * (l'id, le domaine d'affinité et son type sont obligatoires uniquement en France)
	 * @param institutionId
	 * @param institutionName
	 * @param assigningAuthorityOID
	 * @param assigningAuthorityType
	 * @return 0 si ok, sinon code d'erreur
	 */
	public int setInstitution(String institutionId, String institutionName, String assigningAuthorityOID, String assigningAuthorityType) {
		if (institutionId == null) {
			institutionId = "";
		}
		if (institutionName == null) {
			institutionName = "";
		}
		if (assigningAuthorityOID == null) {
			assigningAuthorityOID = "";
		}
		if (assigningAuthorityType == null) {
			assigningAuthorityType = "";
		}
		// French mode needs all four values non-empty. If one is empty nothing changes, an error
		// is recorded and INVALID_DATA_EXCEPTION is returned instead of NO_EXCEPTION.
		if (XDSMetadata.XDSFRENCH_SPECIFICITIES_ENABLE) {
			if ((institutionId.length() != 0) & (institutionName.length() != 0) & (assigningAuthorityOID.length() != 0) & (assigningAuthorityType.length() != 0)) {
				this.institutionId = institutionId;
				this.institutionName = institutionName;
				this.institutionAssigningAuthorityOID = assigningAuthorityOID;
				this.institutionAssigningAuthorityType = assigningAuthorityType;
				authorInstitution = setauthorInstitution();
				log.debug("Affectation de l'institution " + institutionName + " à l'auteur : " + getAuthorPerson());
				return XDSException.NO_EXCEPTION;
			} else {
				addError (new XDSException (XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION));
				return XDSException.INVALID_DATA_EXCEPTION;
			}
		} else {
			// en dehors de la France, seul le nom est à remplir
			if (institutionName.length() != 0) {
				// The identifier fields are cleared so they match the name-only string built next.
				this.institutionId = "";
				this.institutionName = institutionName;
				this.institutionAssigningAuthorityOID = "";
				this.institutionAssigningAuthorityType = "";
				authorInstitution = setauthorInstitution();
				log.debug("Affectation de l'institution " + institutionName + " à l'auteur : " + getAuthorPerson());
				return XDSException.NO_EXCEPTION;
			} else {
				addError (new XDSException (XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION));
				return XDSException.INVALID_DATA_EXCEPTION;
			}
		}
	}

	
	/**
	 * Affecte l'institution ou l'entreprise pour l'auteur à partir de son finess
	 *
	 * @param institutionId
	 * @param institutionName
	 * @return 0 si ok, sinon code d'erreur
	 */
	public int setFinessInstitution(String institutionId, String institutionName) {
		if (institutionId == null) {
			institutionId = "";
		}
		if (institutionName == null) {
			institutionName = "";
		}
		// There is no French-mode check here: the authority constants from XDSDocumentSource are
		// stored either way, but with the flag off setauthorInstitution keeps only the name.
		if (((institutionId.length() != 0) & (institutionName.length() != 0))) {
			this.institutionId = institutionId;
			this.institutionName = institutionName;
			this.institutionAssigningAuthorityOID = XDSDocumentSource.FINESS_OID;
			this.institutionAssigningAuthorityType = XDSDocumentSource.FINESS_TYPE;
			authorInstitution = setauthorInstitution();
			log.debug("Affectation de l'institution " + institutionName + " à l'auteur : " + getAuthorPerson());
			return XDSException.NO_EXCEPTION;
		} else {
			addError (new XDSException (XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION));
			return XDSException.INVALID_DATA_EXCEPTION;
		}
	}

	
	/**
	 * Affecte l'institution ou l'entreprise pour l'auteur à partir de son adeli
	 *
	 * @param numAdeli
	 * @param institutionName
	 * @return 0 si ok, sinon code d'erreur
	 */
	public int setAdeliInstitution(String numAdeli, String institutionName) {
		if (numAdeli == null) {
			numAdeli = "";
		}
		if (institutionName == null) {
			institutionName = "";
		}
		if (numAdeli == null) {
			numAdeli = "";
		}
		if (institutionName == null) {
			institutionName = "";
		}
		// Same rule as setFinessInstitution, with type ADELI and a fixed authority; both values
		// must be non-empty.
		if ((numAdeli.length() != 0) & (institutionName.length() != 0)) {
			this.institutionId = numAdeli;
			this.institutionName = institutionName;
			this.institutionAssigningAuthorityOID = "1.2.250.1.n.rrr";
			this.institutionAssigningAuthorityType = "ADELI";
			authorInstitution = setauthorInstitution();
			log.debug("Affectation de l'institution " + institutionName + " à l'auteur : " + getAuthorPerson());
			return XDSException.NO_EXCEPTION;
		} else {
			addError (new XDSException (XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION));
			return XDSException.INVALID_DATA_EXCEPTION;
		}
	}

	/**
	 * Affecte le département de l'institution pour un auteur
	 *
	 * @param departmentId identifiant du département 
	 * @param departmentName nom du département
	 * 
	 */
	public int setDepartment(String departmentId, String departmentName) {
		if (departmentId == null) {
			departmentId = "";
		}
		if (departmentName == null) {
			departmentName = "";
		}
		if ((departmentId.length() != 0) & (departmentName.length() != 0)) {
			setDepartmentId(departmentId);
			setDepartmentName(departmentName);
			// Copies the institution's current authority. With no institution set, the French
			// string carries &&ISO and an empty type, and a later institution change does not
			// update the department.
			setDepartmentAssigningAuthorityOID(this.institutionAssigningAuthorityOID);
			setDepartmentAssigningAuthorityType(this.institutionAssigningAuthorityType);
			authorDepartment = setauthorDepartment();
			log.debug("Affectation du departement " + departmentName + " à l'auteur : " + getAuthorPerson());
		} else {
			addError (new XDSException (XDSException.INVALID_DATA_EXCEPTION_MSG, XDSException.INVALID_DATA_EXCEPTION));
			return XDSException.INVALID_DATA_EXCEPTION;
		}
		return XDSException.NO_EXCEPTION;
	}

	private String setauthorDepartment() {
		// En France : si pas de nom de département, on envoie une chaine vide
		String authorDept = "";
		// An empty department name gives an empty string. Otherwise the layout is the
		// institution's 10-field one, with &OID&ISO at 5, the type at 6 and the id at 9.
		if (XDSMetadata.XDSFRENCH_SPECIFICITIES_ENABLE) {
			if (getDepartmentName().length() != 0) {
				authorDept = authorDept + getDepartmentName()
						+ "^^^^" + "^" + XDSDocumentSource.get_HD_OID(getDepartmentAssigningAuthorityOID())
						+ "^" + getDepartmentAssigningAuthorityType() + "^^" + "^" + getDepartmentId(); 
			}
		} else {
			authorDept = getDepartmentName();
		}
		return authorDept;
	}
	
	protected void initAuthorDepartment(String authorDepartment) throws XDSException {
		this.authorDepartment = authorDepartment;
		// Spécificité française
		if (XDSMetadata.XDSFRENCH_SPECIFICITIES_ENABLE) {
			String[] array = authorDepartment.split("\\^", -1);
		
			try {
				// cf. formation de la chaine dans setauthorDepartment
				// XDSI : departmentName
				if (array.length >= 1) {
				setDepartmentName(array[0]);
				}
				if (array.length >= 10) {
				setDepartmentAssigningAuthorityOID(array[5]);
				// Field 5 is stored first, then decoded in place, so the field ends up holding the
				// plain OID.
				setDepartmentAssigningAuthorityOID(XDSDocumentSource.get_OID(getDepartmentAssigningAuthorityOID()));
				setDepartmentAssigningAuthorityType(array[6]);
				setDepartmentId(array[9]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new XDSException("Erreur de format du slot authorDepartment : " + authorDepartment + " " + e.getMessage());
			}
		} else {
			// en version internationale, seul le nom du département est disponible
			setDepartmentName(authorDepartment);
			// The international form carries only the name, so the identifier fields are cleared.
			setDepartmentAssigningAuthorityType("");
			setDepartmentId("");
			setDepartmentAssigningAuthorityOID("");
		}
	}
	
	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getId() {
		return id;
	}

	public String getIdType() {
		return idType;
	}

	public String getDepartmentName() {
		return departmentName;
	}
	
	public String getInstitutionName() {
		return institutionName;
	}

	public String GetErrordetail() {
		return this.getFirstError().getMessage();
	}

	public String getAuthorPerson() {
		return this.authorPerson;
	}
	
	public String getAuthorInstitution() {
		return this.authorInstitution;
	}
	
	public String getAuthorDepartment() {
		return this.authorDepartment;
	}
	
	public String getDisplayableName() {
		// Joins title, first name and last name with single spaces; an empty title leaves a
		// leading space.
		return new StringBuffer(this.getTitle()).append(" ").append(this.getFirstName()).append(" ").append(this.getLastName()).toString();
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	
	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentAssigningAuthorityOID() {
		return departmentAssigningAuthorityOID;
	}

	public void setDepartmentAssigningAuthorityOID(
			String departmentAssigningAuthorityOID) {
		this.departmentAssigningAuthorityOID = departmentAssigningAuthorityOID;
	}

	public String getDepartmentAssigningAuthorityType() {
		return departmentAssigningAuthorityType;
	}

	public void setDepartmentAssigningAuthorityType(
			String departmentAssigningAuthorityType) {
		this.departmentAssigningAuthorityType = departmentAssigningAuthorityType;
	}

	/**
	 * Logs the exception with its stack trace, then converts it through XDSErrorFactory and passes
	 * it to the other addError overload, so failures are collected on the object rather than
	 * thrown.
	 */
	private void addError(XDSException xex) {
		log.error(xex.getMessage(), xex);
		this.addError(XDSErrorFactory.getInstance().createFrom(xex));
	}


	/**
	 * Getter du champ networkId
	 *
	 * @return networkId
	 */
	public String getNetworkId() {
		return networkId;
	}


	/**
	 * Setter du champ networkId
	 *
	 * @param networkId the networkId to set
	 */
	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}


	
}
