/*
 * Wraps a radio button field in a watermarked panel and passes focus requests straight to that
 * field.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class DelegatingTask extends WatermarkedPanel {
	final RadioButtonField delegate;

	DelegatingTask (RadioButtonField delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public void focus() {
		delegate.focus();
	}
}
