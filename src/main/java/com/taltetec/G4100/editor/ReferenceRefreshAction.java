/*
 * Wraps a DecimalEntryField in a WatermarkedPanel subclass whose perform method activates that
 * field; the TicketLinesBase owner is stored alongside it.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class ReferenceRefreshAction extends WatermarkedPanel {

	final DecimalEntryField action;
	final TicketLinesBase owner;

	ReferenceRefreshAction(final TicketLinesBase ownerArg, final DecimalEntryField actionArg) {
		super();
		owner = ownerArg;
		action = actionArg;
	}

	public void perform() {
		action.activate();
	}

}
