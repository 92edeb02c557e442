/*
 * Declares one permission test that answers whether the right is held.
 */
package com.raltafen.apiXds.checkrights;

import com.raltafen.apiXds.XDSException;

public interface RightChecker {
	
	boolean hasRight() throws XDSException;

}
