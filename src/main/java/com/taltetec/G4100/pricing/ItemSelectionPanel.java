package com.taltetec.G4100.pricing;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

/**
 * The quick sale dialog's panel: when it is shown, the focus goes to the kit field if the kit is
 * chosen in the dialog (no kit list given), else to the panel itself.
 */
class ItemSelectionPanel extends WatermarkedPanel {
	final Vector kits;
	final BaseField kitField;

	ItemSelectionPanel(Vector kits, BaseField kitField) {
		this.kits = kits;
		this.kitField = kitField;
	}

	@Override
	public void focus() {
		if (kits == null) kitField.focus();
		else super.focus();
	}
}
