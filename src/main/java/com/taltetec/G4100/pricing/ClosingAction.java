/*
 * A watermarked panel whose focus() only calls reset() on the search panel given at construction.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class ClosingAction extends WatermarkedPanel {
	final CodeSearchPanel window;

	ClosingAction(CodeSearchPanel window) {
		super();
		this.window = window;
	}

	@Override
	public void focus() {
		this.window.reset();
	}
}
