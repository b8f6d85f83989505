package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.support.callbacks.ActionHandler;

/**
 * A new choice in the report's year filter reruns the report, as F5 does in its window.
 */
class PaymentTypeListener extends ActionHandler {

	final LedgerReportPanel owner;

	PaymentTypeListener(LedgerReportPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onSelect(LongValue agent) {
		// The toolbar is built after the filters; until then there is no window to rerun.
		if (owner.filterBar != null && owner.filterBar.controller != null) {
			owner.filterBar.controller.refresh();
		}
	}
}
