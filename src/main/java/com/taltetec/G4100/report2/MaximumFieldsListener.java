package com.taltetec.G4100.report2;

import com.taltetec.G4100.pagedmenu.SelectionMenu;

/**
 * Maximum menu of a distribution group: toggles the maximum of the chosen field.
 */
class MaximumFieldsListener extends AggregateFieldsListener {

	MaximumFieldsListener(ReportPresenter group) {
		super(group, 8);
	}

	@Override
	SelectionMenu menu() {
		return group.quaternaryGrouper;
	}
}
