package com.taltetec.G4100.editor;

import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class ReferenceRefreshAction extends WatermarkedPanel {

	final DecimalField action;
	final topSpacer owner;

	ReferenceRefreshAction(final topSpacer ownerArg, final DecimalField actionArg) {
		super();
		owner = ownerArg;
		action = actionArg;
	}

	/**
	 * Each perform call hands off to activate on the wrapped decimal field.
	 */
	public void perform() {
		action.activate();
	}

}
