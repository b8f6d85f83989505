/*
 * Wraps a DecimalEntryField in a WatermarkedPanel subclass whose perform method just activates
 * that field.
 */
package com.taltetec.G4100.stock.valuation;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class RefreshAction extends WatermarkedPanel {

	final DecimalEntryField action;

	RefreshAction(final DecimalEntryField actionArg) {
		super();
		action = actionArg;
	}

	public void perform() {
		action.activate();
	}

}
