/*
 * A watermarked panel that forwards focus() to the text field panel given at construction, so
 * focusing it focuses that field.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class DelegatingAction extends WatermarkedPanel {
	final TextFieldPanel action;

	DelegatingAction(TextFieldPanel action) {
		super();
		this.action = action;
	}

	@Override
	public void focus() {
		this.action.focus();
	}
}
