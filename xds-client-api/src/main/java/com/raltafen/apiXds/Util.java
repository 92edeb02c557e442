/*
 * Helpers for the XDS client, reached through one lazily created instance, except
 * getAffinityDomainOID, which is static. getUniqueId and getAffinityDomainOID split an HL7-style
 * identifier at its first '^' when XDSMetadataCore.XDSFRENCH_SPECIFICITIES_ENABLE is on; otherwise
 * they return the value unchanged or empty. getXDSDateTime parses a 14-digit value with a
 * non-lenient Calendar, and formatDateTime writes the same pattern back.
 */
package com.raltafen.apiXds;

import com.raltafen.acrs.xds.core.XDSMetadataCore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {

	public static final String DATE_TIME_FORMAT = "yyyyMMddHHmmss";

	private static Util m_instance = null;

	private Util() {
		super();
	}

	public static Util getInstance() {
		if (m_instance == null) {
			m_instance = new Util();
        }
        return m_instance;
	}
	

	/**
	 * Get the Unique ID from an UID : France : <root>^<Unique_ID> -> <Unique_ID>
	 * 							 Other: the UID unchanged
	 */
	public String getUniqueId(String uniqueId_UID) throws XDSException {
		String uniqueId = "";
		if (XDSMetadataCore.XDSFRENCH_SPECIFICITIES_ENABLE) {
			// Only the first '^' counts: root^a^b gives a^b, and a trailing '^' gives an empty
			// string.
			int iPos = uniqueId_UID.indexOf("^");
			if (iPos == -1) {
				// Throw Exception
				throw new XDSException("caractère ^ non trouvé dans l'identifiant au format HL7 UID");
			} else {
				uniqueId = uniqueId_UID.substring(iPos + 1, uniqueId_UID.length());
			}
		} else {
			uniqueId = uniqueId_UID;
		}
		return uniqueId;
	}

	/**
	 * Get the Affinity domain OID from the UID : France : &<OID>&ISO^<Unique_ID> -> <OID>
	 * 											  Other: empty string
	 */
	public static String getAffinityDomainOID(String uniqueId_UID) throws XDSException {
		String affinityDomainOID = "";
		if (XDSMetadataCore.XDSFRENCH_SPECIFICITIES_ENABLE) {
			int iPos = uniqueId_UID.indexOf("^");
			if (iPos == -1) {
				// Throw Exception
				throw new XDSException("caractère ^ non trouvé dans l'identifiant au format HL7 UID");
			}
			// The part before '^' is expected as &OID&ISO; get_OID drops its first character and
			// last four, so &1.2.3&ISO^X gives 1.2.3.
			affinityDomainOID = XDSDocumentSource.get_OID(uniqueId_UID.substring(0, iPos));
		} else {
			affinityDomainOID =  "";
		}
		return affinityDomainOID;
	}
	
	public boolean IsXDSDatetime(String date) throws XDSException {
		if (date == null || date.length() == 0) {
			return false;
		}
		// Called only so that getXDSDateTime throws XDSException on a bad value, so a non-empty
		// string gives true or an exception, never false.
		@SuppressWarnings("unused")
		Date datetime = getXDSDateTime(date);
		return true;
	}
	
	public Date getXDSDateTime (String date) throws XDSException {
		String annee;
		String mois;
		String jour;
		String heure;
		String minute;
		String seconde;
		Calendar calendar;
		// Nb Caractères : 14 -> yyyyMMddhhmmss
		if (date.length() != 14) {
			throw new XDSException ("Format de date invalide : " + date, XDSException.INVALID_DATEFORMAT_EXCEPTION);
		}
		try {
			annee = date.substring(0, 4);
			mois = date.substring(4, 6);
			jour = date.substring(6, 8);
			heure = date.substring(8, 10);
			minute = date.substring(10, 12);
			seconde = date.substring(12, 14);
			calendar = Calendar.getInstance();
			// clear() zeroes every field including milliseconds, so equal strings give equal
			// Dates.
			calendar.clear();
			calendar.setLenient(false);
			// Calendar months start at 0, hence the -1; a non-digit makes parseInt throw, and the
			// catch wraps it as INVALID_DATEFORMAT_EXCEPTION.
			calendar.set(Integer.parseInt(annee), Integer.parseInt(mois) -1, Integer.parseInt(jour), Integer.parseInt(heure), Integer.parseInt(minute), Integer.parseInt(seconde));
			calendar.getTime(); // une date impossible (mois 13, jour 32...) est refusée ici
						
		} catch (Exception e) {
			throw new XDSException ("Format de date invalide : " + date, e, XDSException.INVALID_DATEFORMAT_EXCEPTION);
		}
		return calendar.getTime();
	}
	
	public boolean IsXDSDateOfBirth (String date) {
		String annee;
		String mois;
		String jour;
		String heure = "00";
		String minute = "00";
		Calendar calendar;
		// Nb Caractères : 8 ->  yyyyMMdd
		//				   10 -> yyyyMMddHH
		//				   12 -> yyyyMMddhhmm
		if (!(date.length() == 8 || date.length() == 10 || date.length() == 12)) {
			return false;
		}
		try {
			annee = "";
			mois = "";
			jour = "";
			if (date.length() >= 8) {
				annee = date.substring(0, 4);
				mois = date.substring(4, 6);
				jour = date.substring(6, 8);
			}
			if (date.length() >= 10) {
				heure = date.substring(8, 10);
			}
			if (date.length() >= 12) {
				minute = date.substring(10, 12);
			}
			calendar = Calendar.getInstance();
			calendar.setLenient(false);
			calendar.set(Integer.parseInt(annee), Integer.parseInt(mois) -1, Integer.parseInt(jour), Integer.parseInt(heure), Integer.parseInt(minute));
			calendar.getTime(); // une date impossible (mois 13, jour 32...) est refusée ici
						
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public String formatDateTime(Date date) {
		// A new formatter per call, in the default time zone; its 14-character output passes
		// getXDSDateTime's length check.
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
	}
}
