package com.raltafen.apiXds;

import com.raltafen.apiXds.helpers.HL7Formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Patient identity and demographics, with HL7 PID renderings. As in the other classes, rejected
 * input sets errorMessage and an error code is returned instead of throwing.
 */
public class XDSPatient {

	private Log log = LogFactory.getLog(getClass());
	public static final String CV_OID="1.2.250.1.CV" ;
	public static final int LEGAL_NAME=0 ;
	public static final int DISPLAY_NAME=1 ;
	private String IPP=null ;
	private String affinityDomainOID=null ;
	private String IPL=null ;
	private String sourceOID=null;
	private String lastName=null;
	private String firstName=null;
	private String usualName=null;
	private String sexe=null ;
	private String birthDate=null;
	private String birthCity=null;
	private int birthDepartment ;
	private List nameList=new ArrayList() ;
	private String errorMessage=null ;
	private Map<AddressType, Address> addressesMap = new HashMap<AddressType, Address>();
	private String phoneNumber;
	private MaritalStatus maritalStatus;
		
	/**
	 * <P>creer un patient<P>
	 * \EX XDSPatient patient= new XDSPatient("123456","1.2.3.4.5.6") ;.<br>
	 * @param IPP 			identifiant du patient dans le domaine d'affinité.
	 * @param affinityDomainOID		 	OID du domaine d'affinité.
	*/
	public XDSPatient(String IPP, String affinityDomainOID) {
		if (IPP == null) IPP="";
		if (affinityDomainOID == null) affinityDomainOID="";
		
		// Whitespace-only values count as empty, but IPP and the domain are stored untrimmed. On
		// rejection both stay null.
		if (IPP.trim().length()==0 | affinityDomainOID.trim().length()==0 ) 
		{
			
			String msg="L'IPP et le domaine d'affinité des patients sont obligatoires" ;
			log.error(msg);
			errorMessage=msg ;
			return ;
		}
		setIPP(IPP) ;
		this.affinityDomainOID = affinityDomainOID;
		
		log.debug("Création d'un patient ID : " + getIdCX());	

	}

	

		
	/**
	 * <p>
	 * Obtenir l'IPP à partir d'un identifiant au format HL7 CX
	 * </p>
	 * 
	 * @param id_CX                                                 identifiant au format HL7 CX
	 * @return                                                  l'IPP contenu dans id_CX
	 * @throws XDSException                                     si la chaine id_CX ne contient pas le caractère ^
	 		  */
	
	protected static String getIPP(String id_CX) throws XDSException {
		String IPP = "";

		// Returns the text before the first "^". For example, "123^^^&1.2.3&ISO^PI" gives "123". A
		// null id_CX throws NullPointerException.
		int iPos = id_CX.indexOf("^");
		if (iPos == -1) throw new XDSException("XDSPatient.getIPP  : caractère " + "^" + " non trouvé dans l'identifiant au format HL7 CX");
		
		IPP = id_CX.substring(0, iPos);
		return IPP;
	}

	
 
	/**
	 * <p> Obtenir le domaine d'affinité à partir d'un identifiant au format HL7 CX
	 * </p>
	  
	 * @param id_CX                                                 identifiant au format HL7 CX
	 * @return                                                  le domaine d'affinité contenu dans id_CX
	 * @throws XDSException                                     si la chaine id_CX ne contient pas les caractères ^^^ et ^PI
	 
	 */
	
	protected static String getAffinityDomainOID(String id_CX) throws XDSException {
		String affinityDomainOID = "";

		int iDebPos = id_CX.indexOf("^^^");
		// Only "^PI" identifiers parse here. For example, "123^^^&1.2.3&ISO^PI" cuts to
		// "&1.2.3&ISO", then to "1.2.3". If "^PI" comes before "^^^", substring throws an
		// unchecked exception.
		int iFinPos = id_CX.indexOf("^PI");
		
		if (iFinPos == -1 | iDebPos == -1) throw new XDSException("XDSPatient.getAffinityDomainOID :Mauvais formatage de l'identifiant au format HL7 CX");
		affinityDomainOID = XDSDocumentSource.get_OID(id_CX.substring(iDebPos + 3, iFinPos));
		return affinityDomainOID;
	}

	/**
	 * <P>associer un IPL au patient et définir le système source<P>
	 * \EX patient.setPatientSourceId("A234", documentSource) ;.<br>
	 * @param IPL 			identifiant du patient local à la source.
	 * @param documentSource		 	source d'origine.

	 * @return 0 si OK<br>
	 *         5 si l'un des parametres est vide<br>
	 
	 
	*/
	
	public int setPatientSourceId(String IPL, XDSDocumentSource documentSource) {
		if (IPL == null) IPL="";
		// sourceOID is copied from the source when this runs.
		if ( IPL.length() == 0 | documentSource == null) 
		{
			
			log.error("XDSPatient.setPatientSourceId : Paramètres vides");
			setErrorMessage(XDSException.INVALID_DATA_EXCEPTION_MSG);
			return XDSException.INVALID_DATA_EXCEPTION ;
		}
		this.IPL = IPL;
		this.sourceOID = documentSource.OID;
			
		log.debug("Affectation des identifiants locaux " + IPL + " au patient ID : " + getIdCX());	
		
		return XDSException.NO_EXCEPTION ;
	}

	protected void initPatientSourceId(String patientSourceId) throws XDSException {
			
        // Limit -1 keeps empty trailing fields. "A234^^^&1.2.3&ISO^PI" splits into five parts,
        // giving IPL "A234" and sourceOID "1.2.3". With fewer than four parts, sourceOID keeps its
        // old value. A null argument throws NullPointerException here, before the try.
        String[] array = patientSourceId.split("\\^",-1);
		
        try {
			this.IPL = array[0];	
			if (array.length >= 4) {
				String sourceOID_HD=array[3];
				sourceOID=XDSDocumentSource.get_OID(sourceOID_HD);
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new XDSException("XDSPatient.initPatientSourceId : format de PatientSourceId Incorrect : " + patientSourceId);
		}
	}

	/**
	 * Each entry is "PID-N|value". Null or blank entries are skipped. Only PID 5, 7, 8 and 23 set
	 * anything; other numbers pass silently.
	 */
	public void initPatientSourceInfo(ArrayList patientSourceInfoList) throws XDSException {
		
		for (int i=0;i<patientSourceInfoList.size() ; i++) {
			
				 String sPID="";
			     int iPID;
			     String[] ss1 ;
			     
			     String sourceInfo = (String) patientSourceInfoList.get(i) ;
			     if (sourceInfo==null) sourceInfo="";
	
			     if (sourceInfo.trim().length()==0) continue ;
			     
			     String[] ss = new String[0] ;
			     ss=sourceInfo.split("\\|");
			     
			     try {
						 	 sPID = ss[0]; 
						 	 if (!sourceInfo.startsWith("PID-")) throw new XDSException("XDSPatient.initPatientSourceInfo : Les différentes valeurs du slot SourcePatientInfo doivent débuter par 'PID-' : " + sourceInfo);
						 	 // Reads the number after the four-character "PID-" prefix. For
						 	 // example, "PID-23" gives 23.
						 	 iPID=Integer.parseInt(sPID.substring(4,sPID.length()));
						 	 sourceInfo="" ;
				} catch (Exception e) {
					e.printStackTrace();
					throw new XDSException("XDSPatient.initPatientSourceInfo : Les différentes valeurs du slot SourcePatientInfo doivent débuter par 'PID-' et un nombre : " + sPID);
				}
						 	 
				try {
						sourceInfo=ss[1];
				} catch (Exception e) {
					e.printStackTrace();
					throw new XDSException("XDSPatient.initPatientSourceInfo : Les différentes valeurs du slot SourcePatientInfo doiventêtre du type PID-N|texte : " + sourceInfo);
				}
						 
				// Components of the value, with trailing empty components kept so index checks
				// match positions.
				ss1=sourceInfo.split("\\^",-1);

				switch (iPID)
				{
				case 5 :  {
					try {
							// Gérer la qualification de nom uniquement si le nom a été envoyé.				   
					        String[] ssName = sourceInfo.split("~",-1);
	                
						    for(int j=0;j<ssName.length ; j++) {
					    		String[] sssName = ssName[j].split("\\^",-1);
					    		int typeName=LEGAL_NAME ;
						    	// le type de nom est le 7e composant (index 6)
						    	if (sssName.length >= 7) if (sssName[6].equals("D")) typeName=DISPLAY_NAME ;
						    	
					    		switch (typeName) {
				
								case DISPLAY_NAME : {
									if (sssName.length >= 1) setUsualName(sssName[0]);
					                 break;
					             }
								case LEGAL_NAME : {
									if (sssName.length >= 1) setLastName(sssName[0]);
									if (sssName.length >= 2) setFirstName(sssName[1]);
					                 break;
					             }
					    		}
				    	
					        }
					} catch (Exception e) {
						e.printStackTrace();
						throw new XDSException("XDSPatient.initPatientSourceInfo : Erreur au traitement du PID-5 : " + sourceInfo);
					}
						break; 
				}
						 	 
				case 7 :  {
						try {
								// Stored without the format check that setBirthDate applies.
								this.birthDate=ss1[0];
						} catch (Exception e) {
							e.printStackTrace();
							throw new XDSException("XDSPatient.initPatientSourceInfo : Erreur au traitement du PID-7 : " + sourceInfo);
						}
						break; 
				}
						 	 
				case 8 :  {
						try {
								// Stored without the F/M/U/O check that setSexe applies.
								this.sexe=ss1[0];
						} catch (Exception e) {
							e.printStackTrace();
							throw new XDSException("XDSPatient.initPatientSourceInfo : Erreur au traitement du PID-8 : " + sourceInfo);
						}
						break; 	
				 }

				case 23 :  {
							try {
									// City is component 3 and department is component 5. For
									// example, "^^STRASBOURG^^67" gives STRASBOURG and 67. A
									// non-numeric department is only logged and keeps its previous
									// value.
									if (ss1.length>=3) this.setBirthCity(ss1[2]);
									if (ss1.length>=5) {
										try {
											this.setBirthDepartment(Integer.parseInt(ss1[4]));
										} catch (NumberFormatException e) {
											log.warn("Not able to get the dept : " + ss1[4]);
										}
									}
							} catch (Exception e) {
								throw new XDSException("XDSPatient.initPatientSourceInfo : Erreur au traitement du PID-23 : " + sourceInfo, e);
							}
							break; 	
					 }
						 	 
			}  // End Switch
		}  //End For
	}


	/**
	 * <P>associer un nom legal au patient (nom de famille et prenom(s))<P>
	 * \EX patient.setLegalName("NOM","PRENOM") ;.<br>
	 * @param lastName						nom de famille.
	 * @param firstName						prenom(s).
	 * @return 0 si OK<br>
	 *         5 si l'un des parametres est vide<br>
	*/
	
	public int setLegalName(String lastName, String firstName) {
		if (lastName == null) lastName="";
		if (firstName == null) firstName="";
		
		if (lastName.length() == 0 | firstName.length() == 0) 
		{
			
			log.error("XDSPatient.setLegalName : Paramètres vides");
			setErrorMessage(XDSException.INVALID_DATA_EXCEPTION_MSG);
			return XDSException.INVALID_DATA_EXCEPTION ;
		}

		this.setLastName(lastName);
		this.setFirstName(firstName);

		// The type code is the seventh component, the same position initPatientSourceInfo reads.
		// Each accepted call appends an entry, so nameList can hold repeats.
		String PID=lastName + "^" + firstName +"^^^^^L";
		this.getNameList().add(PID) ;
		
		
		log.debug("Affectation du nom de famille " + lastName + " " + firstName + " au patient ID : " + getIdCX());	
		return XDSException.NO_EXCEPTION ;
	}

	/**
	 * <P>associer un nom usuel au patient (nom usuel et prenom(s))<P>
	 * \EX patient.setDisplayName("NOM","PRENOM") ;.<br>
	 * @param lastName						nom usuel.
	 * @param firstName						prenom(s).
	 * @return 0 si OK<br>
	 *         5 si l'un des parametres est vide<br>
	*/
	
	public int setDisplayName(String lastName, String firstName) {
		if (lastName == null) lastName="";
		if (firstName == null) firstName="";
		
		if (lastName.length() == 0 | firstName.length() == 0) 
		{
			
			log.error("XDSPatient.setDisplayName : Paramètres vides");
			setErrorMessage(XDSException.INVALID_DATA_EXCEPTION_MSG);
			return XDSException.INVALID_DATA_EXCEPTION ;
		}

		// Overwrites any first name set through setLegalName. lastName is left as it is.
		this.setFirstName(firstName);
		this.setUsualName(lastName);

		String PID=lastName + "^" + firstName+"^^^^^D"  ;
		this.getNameList().add(PID) ;
		log.debug("Affectation du nom usuel " + lastName + " " + firstName + " au patient ID : " + getIdCX());	
		return XDSException.NO_EXCEPTION ;
		}

	/**
	 * <P>associer la date de naissance au patient<P>
	 * \EX patient.setBirthDate("19710302") ;.<br>
	 * @param birthDate						date de naissance sous la forme XDS d'une date HL7 suivant le format YYYYMMDD[hh[mm]].
	 * @return 0 si OK<br>
	 *         	700 si date de naissance incorrect<br>
	*/
	
	public int setBirthDate(String birthDate) {
		if (birthDate == null) birthDate="";
		
		if (!Util.getInstance().IsXDSDateOfBirth(birthDate)) 
		{
			
			log.error("XDSPatient.setBirthDate : Format de date invalide (YYYYMMDD[HH[MM]]");
			this.setErrorMessage(XDSException.INVALID_DATEFORMAT_EXCEPTION_MSG);

			return XDSException.INVALID_DATEFORMAT_EXCEPTION ;
		}

		this.birthDate=birthDate;
		log.debug("Affectation de la date de naissance " + birthDate + " au patient ID : " + getIdCX());	
		return XDSException.NO_EXCEPTION ;
	}

	/**
	 * <P>associer l'adresse de naissance au patient (c'est une adresse de naissance particulière)<P>
	 * \EX patient.setBirthAddress("STRASBOURG",67) ;.<br>
	 * @param birthCity							commune de naissance.
	 * @param birthDepartment					numéro du département (INSEE).
	 * @return 0 si OK<br>
	 *         5 si l'un des parametres est vide<br>
	*/
	
	public int setBirthAddress(String birthCity, int birthDepartment) {
		if (birthCity == null) birthCity="";
		// Department 0 counts as missing, matching the int field's unset default. Negative numbers
		// are accepted.
		if (birthCity.length() == 0 | birthDepartment == 0) 
		{			
			log.error("XDSPatient.setbirthAddress : Paramètres vides");
			setErrorMessage(XDSException.INVALID_DATA_EXCEPTION_MSG);
			return XDSException.INVALID_DATA_EXCEPTION ;
		}

		this.setBirthDepartment(birthDepartment) ;
		this.setBirthCity(birthCity);

		log.debug("Affectation de l'adresse de naissance " + birthCity + " au patient ID : " + getIdCX());	
		return XDSException.NO_EXCEPTION ;
	}

	/**
	 * <P>associer le sexe au patient<P>
	 * \EX patient.setSexe("M") ;.<br>
	 * @param sexe							sexe (M, F ou O). U si sexe inconnu.
	 * @return 0 si OK<br>
	 *         	710 si sexe incorrect<br>
	*/
	
	public int setSexe(String sexe) {
		if (sexe == null) sexe="";
		List sexList =new ArrayList() ;
		sexList.add("F");
		sexList.add("M");
		sexList.add("U");
		sexList.add("O");
		
		// The match is exact and case-sensitive, so "m" and an empty value are rejected.
		if (!sexList.contains(sexe)) 
		{
			
			log.error("XDSPatient.setSexe : Sexe incorrect");
			setErrorMessage(XDSException.INVALID_SEX_EXCEPTION_MSG);

			return XDSException.INVALID_SEX_EXCEPTION ;
		}
		this.sexe=sexe;
		log.debug("Affectation du sexe " + sexe + " au patient ID : " + getIdCX());	
		return XDSException.NO_EXCEPTION ;
	}
	
	/**
	 * <P>retourner le nom legal du patient<P>
	 * \EX patient.getLegalName() ;.<br>
	 * @return Le lastname du Patient <br>
	*/
		
	public String getLegalName() {
		return getLastName();
	}

	/**
	 * <P>retourner le nom usuel du patient<P>
	 * \EX patient.getDisplayName() ;.<br>
	 * @return Le usualName du Patient <br>
	*/
		
	public String getDisplayName() {
		return  getUsualName();
	}

	/**
	 * <P>retourner le prénom du patient<P>
	 * \EX patient.getFirstName() ;.<br>
	 * @return le firstName du Patient <br>
	*/
		
	public String getFirstName() {

		return firstName;
	}

	/**
	 * <P>retourner la date de naissance du patient<P>
	 * \EX patient.getBirthDate() ;.<br>
	 * @return la date de naissance du Patient <br>
	*/
		
	public String getBirthDate() {
		return birthDate;
	}
	
	/**
	 * <P>retourner la commune de naissance du patient<P>
	 * \EX patient.getBirthCity() ;.<br>
	 * @return la commune de naissance du patient <br>
	*/
	public String getBirthCity() {
		return birthCity;
	}
	
	/**
	 * <P>retourner le numéro du département de naissance du patient<P>
	 * \EX patient.getBirthDepartment() ;.<br>
	 * @return le numéro du département de naissance du patient <br>
	*/
	public int getBirthDepartment() {
		return birthDepartment;
	}

	
	/**
	 * <P>retourner le sexe du patient<P>
	 * \EX patient.getSexe() ;.<br>
	 * @return le sexe du patient <br>
	*/	
	public String getSexe() {
		return sexe;
	}
	
	/**
	 * <P>retourner l'IPP du patient<P>
	 * \EX patient.getIPP() ;.<br>
	 * @return l'IPP du patient <br>
	*/	
	public String getIPP() {
		return IPP;
	}

	public void setIPP(String IPP) {
		this.IPP = IPP;
	}
	
	/**
	 * <P>retourner l'id au format HL7 CX du patient dans le système source<P>
	 */	
	public String getSourceIdCX() {
		// IPL and sourceOID stay null until setPatientSourceId or initPatientSourceId has run.
		return HL7Formatter.getInstance().formatPatientIdentifierCX(this.getIPL(),this.sourceOID);
	}
	
	/**
	 * <P>retourner l'id au format HL7 CX du patient dans le domaine d'affinité<P>
	 */	
	public String getIdCX() {
		// IPP and the domain are null if the constructor rejected its input.
		return HL7Formatter.getInstance().formatPatientIdentifierCX(this.getIPP(),this.affinityDomainOID);
	}
	
	public String getNamePID() {
		return HL7Formatter.getInstance().formatNamePID(this.getNameList());
	}

	public String getSexPID() {
		return HL7Formatter.getInstance().formatSexPID(this.getSexe());
	}

	public String getBirthPID() {
		return HL7Formatter.getInstance().formatBirthPID(this.getBirthDate());
	}

	public String getBirthAddressPID() {
		return HL7Formatter.getInstance().formatBirthAddressPID(this.getBirthCity(),this.getBirthDepartment());
	}
		
	public String getIPL() {
		return IPL;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getUsualName() {
		return usualName;
	}

	public void setUsualName(String usualName) {
		this.usualName = usualName;
	}

	public void setBirthCity(String birthCity) {
		this.birthCity = birthCity;
	}

	public void setBirthDepartment(int birthDepartment) {
		this.birthDepartment = birthDepartment;
	}

	public List getNameList() {
		return nameList;
	}

	public void setNameList(List nameList) {
		this.nameList = nameList;
	}

	
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	private String updateIdCV;

	/**
	 * <P>Définir l'identifiant du CV<P>
	 * \EX patient.setUpdateIdCV(newIdCV) ;.<br>
	 */
	
	public void setUpdateIdCV(String newIdCV) {
		this.updateIdCV = newIdCV;
	}
	
	
	public String getUpdateIdCVPID() {
		return HL7Formatter.getInstance().formatUpdateIdCVPID(this.updateIdCV,this.affinityDomainOID);
	}
	
/**
 * <P>Ajouter une adresse au patient<P>
 * <P>Adresse principale : type HOME<P>
 * <P>Adresse secondaire : type SECONDARY<P>
 * \EX patient.addAddress(address1,address2,city,zipCode,"FR",AddressType.SECONDARY) ;.<br>
 */
	public void addAddress(String address1, String address2, String city, String zipCode, String country, AddressType type) {
		// Keeps one address per type. Adding again for a type replaces the earlier address.
		addressesMap.put(type, new Address(address1, address2, city, zipCode, country));
	}

	public void setHomeAddress(String address1, String address2, String city, String zipCode, String country) {
		addressesMap.put(AddressType.HOME, new Address(address1, address2, city, zipCode, country));
	}
	
	public void setHomePhone(String phone) {
		this.phoneNumber=phone;
	}
	
	public void setMaritalStatus(MaritalStatus status) {
		this.maritalStatus=status;
	}
/**
 * <P>obtenir toutes les adresses présentes<P>
 * \EX patient.getAddressesPID() ;.<br>
 */	
	public List<String> getAddressesPID() {
		
		// Reads HOME, then SECONDARY, by key, so the output order does not depend on HashMap
		// iteration. The list is empty when neither type is set.
		List<String> addressesPID = new ArrayList<String>();
		if (addressesMap.get(AddressType.HOME)!=null) {
			addressesPID.add(HL7Formatter.getInstance().formatAddressPID(addressesMap.get(AddressType.HOME),AddressType.HOME));
		}
		if (addressesMap.get(AddressType.SECONDARY)!=null) {
			addressesPID.add(HL7Formatter.getInstance().formatAddressPID(addressesMap.get(AddressType.SECONDARY),AddressType.SECONDARY));
		}
		return addressesPID;
	}

	public String getPhonePID() {
		return HL7Formatter.getInstance().formatPhonePID(this.phoneNumber);
	}
	
	public String getMaritalStatusPID() {
		return HL7Formatter.getInstance().formatMaritalStatusPID(this.maritalStatus);
	}
	
	
	/**
	 * Returns the live map.
	 */
	public Map<AddressType, Address> getAddressesMap() {
		return addressesMap;
	}


	public MaritalStatus getMaritalStatus() {
		return maritalStatus;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}


	public static class Address {
		    
			public Address(String address1, String address2, String city, String zipCode, String country) {
				super();
				this.setAddress1(address1);
				this.setAddress2(address2);
				this.setCity(city);
				this.setZipCode(zipCode);
				this.setCountry(country);
			}


			public String getAddress1() {
				return address1;
			}


			public void setAddress1(String Address1) {
				this.address1 = Address1;
			}


			public String getAddress2() {
				return address2;
			}


			public void setAddress2(String Address2) {
				this.address2 = Address2;
			}


			public String getCity() {
				return city;
			}


			public void setCity(String city) {
				this.city = city;
			}


			public String getCountry() {
				return country;
			}


			public void setCountry(String country) {
				this.country = country;
			}


			public String getZipCode() {
				return zipCode;
			}
			public void setZipCode(String zipCode) {
				this.zipCode = zipCode;
			}
			private String address1;
			private String address2;
			private String city;
			private String zipCode;
			private String country;
		}

		/**
		 * <P>Type de l'adresse<P>
		 * \EX AddressType.HOME.getHL7Code() ;.<br>
		 */
		
	public enum AddressType  { HOME,SECONDARY;
	
			public String getHL7Code() {
				String code =  null;
				switch (this) {
					case HOME:
						code = "H"; 
						break;
					case SECONDARY:
						code = "S";
						break;
					// Only reached by a constant without a case here, which yields null.
					default:
						code=null;
						break;
				}
				return code;
			}
	}
	

	
	public enum MaritalStatus  { SEPARATE,DIVORCED,MARRIED,SINGLE,PACSED,WIDOWED;
	
		public String getHL7Code() {
			String code =  null;
			switch (this) {
				case SEPARATE:
					code = "A"; 
					break;
				case DIVORCED:
					code = "D"; 
					break;
				case MARRIED:
					code = "M"; 
					break;
				case WIDOWED:
					code = "W"; 
					break;
				case SINGLE:
					code = "S"; 
					break;
				case PACSED:
					code = "P"; 
					break;
				// Only reached by a constant without a case here, which yields null.
				default:
					code=null;
					break;
			}
			return code;
		}
}	
	

}
