/*
 * A watermarked panel tied to a FieldBinder and a CodeSearchPanel; whenever the panel is given
 * focus it clears the search panel's contents.
 */
package com.taltetec.G4100.compile;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

@SuppressWarnings("serial")
class ApplyAction extends WatermarkedPanel {

	final FieldBinder owner;
	final CodeSearchPanel action;
	
	ApplyAction(FieldBinder receptor, CodeSearchPanel action) {
		owner = receptor;
		this.action = action;
	}
	
	@Override
	public void focus() {
		action.clear();
	}
}
