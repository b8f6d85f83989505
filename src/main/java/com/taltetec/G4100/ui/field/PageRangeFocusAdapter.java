/*
 * Normalises the editor's page text and writes it back each time the field loses focus.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PageRangeFocusAdapter extends FocusAdapter {
	final PageRangeEditor m;

	PageRangeFocusAdapter(PageRangeEditor m) {
		super();
		this.m = m;
	}

	@Override
	public void focusLost(FocusEvent e) {
		m.normalizePages(true);
	}

}
