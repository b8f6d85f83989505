/*
 * Base class whose getItems returns null and whose isReady returns false unless a subclass
 * overrides them.
 */
package com.taltetec.G4100.support.callbacks;

import java.util.Vector;

public class Selection {

	public Vector getItems() {
		return null;
	}

	public boolean isReady() {
		return false;
	}

}
