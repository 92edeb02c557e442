/*
 * Hands out checkers for confidentiality-code updates: when checking is enabled, each call builds
 * a new checker from the author and document entry; otherwise the one shared checker that always
 * grants is returned.
 */
package com.raltafen.apiXds.checkrights;

import com.raltafen.apiXds.XDSAuthor;
import com.raltafen.apiXds.XDSDocumentEntry;
import com.raltafen.apiXds.XDSException;
import com.raltafen.apiXds.checkrights.impl.NoRightChecker;
import com.raltafen.apiXds.checkrights.impl.UpdateConfidentialityCodeRightChecker;
import com.raltafen.apiXds.util.PropertiesLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RightCheckerManager {

	private Log m_log = LogFactory.getLog(getClass());
	private static RightCheckerManager m_instance;
	private RightChecker NO_RIGHT_CHECKER = new NoRightChecker();

	private RightCheckerManager() {
	}

	public static RightCheckerManager getInstance() {
		if (m_instance == null) {
			m_instance = new RightCheckerManager();
		}
		return m_instance;
	}

	public RightChecker getUpdateConfidentialityCodeRightChecker(XDSAuthor author, XDSDocumentEntry docEntry) {
		return checkRights() ? new UpdateConfidentialityCodeRightChecker(author, docEntry) : NO_RIGHT_CHECKER;
	}

	private boolean checkRights() {
		try {
			// Boolean parsing accepts "true" in any letter case; any other string, or null, gives
			// false and so turns checking off.
			return new Boolean(PropertiesLoader.getInstance().getProperty("xds-dmp.api.checkrights")).booleanValue();
		} catch (XDSException xex) {
			// Wrapping the checked loader exception lets the checker getters throw nothing
			// declared.
			throw new RuntimeException(xex);
		}
	}

}
