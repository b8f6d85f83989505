/*
 * A watermarked panel whose focus() moves focus to the first text field of the first vector or, if
 * that one is empty, of the second; with both empty it does nothing.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

class FirstNonEmptyAction extends WatermarkedPanel {
	final Vector first;
	final Vector second;

	FirstNonEmptyAction(Vector first, Vector second) {
		super();
		this.first = first;
		this.second = second;
	}

	@Override
	public void focus() {
		if (this.first.size() > 0) {
			((TextFieldPanel)this.first.firstElement()).focus();
		} else if (this.second.size() > 0) {
			((TextFieldPanel)this.second.firstElement()).focus();
		}
		
	}
}
