/*
 * Re-runs the owning FilterModel's filter each time a control it is attached to loses focus.
 */
package com.taltetec.G4100.compile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostFilter extends FocusAdapter {

	final FilterModel owner;
	
	FocusLostFilter(FilterModel owner) {
		this.owner = owner;
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		owner.applyFilter();
	}

}
