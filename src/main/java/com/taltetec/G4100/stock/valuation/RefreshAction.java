package com.taltetec.G4100.stock.valuation;

import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class RefreshAction extends WatermarkedPanel {

	final DecimalField action;

	RefreshAction(final DecimalField actionArg) {
		super();
		action = actionArg;
	}

	/**
	 * Each perform call hands off to activate on the wrapped decimal field.
	 */
	public void perform() {
		action.activate();
	}

}
