package com.taltetec.G4100.report2;

import com.taltetec.G4100.pagedmenu.SelectionMenu;

/**
 * Sum menu of a distribution group: toggles the sum of the chosen field.
 */
class SumFieldsListener extends AggregateFieldsListener {

	SumFieldsListener(ReportPresenter group) {
		super(group, 4);
	}

	@Override
	SelectionMenu menu() {
		return group.primaryGrouper;
	}
}
