/*
 * Grants every request: handed out when right checking is off, its check always answers true.
 */
package com.raltafen.apiXds.checkrights.impl;

import com.raltafen.apiXds.XDSException;
import com.raltafen.apiXds.checkrights.RightChecker;

public class NoRightChecker implements RightChecker {

	@Override
	public boolean hasRight() throws XDSException {
		return true;
	}

}
