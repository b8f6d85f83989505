/*
 * Focus handler that puts focus back on the owner's search field whenever the field loses it, so
 * typed keys keep reaching the field.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SearchFocusHandler extends FocusAdapter {

	final ListSearchPanel owner;

	SearchFocusHandler(ListSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void focusLost(FocusEvent e) {
		owner.searchField.focus();
	}

}
