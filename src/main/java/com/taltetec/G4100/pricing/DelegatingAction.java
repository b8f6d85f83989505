package com.taltetec.G4100.pricing;

import com.taltetec.G4100.ui.panels.FormulaTable;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Default focus is handed straight to the wrapped table.
 */
class DelegatingAction extends WatermarkedPanel {
	final FormulaTable action;

	DelegatingAction(FormulaTable action) {
		super();
		this.action = action;
	}

	@Override
	public void focusDefault() {
		this.action.focusDefault();
	}
}
