package com.taltetec.G4100.report2;

import com.taltetec.G4100.pagedmenu.SelectionMenu;

/**
 * Mean menu of a distribution group: toggles the mean of the chosen field.
 */
class MeanFieldsListener extends AggregateFieldsListener {

	MeanFieldsListener(ReportPresenter group) {
		super(group, 5);
	}

	@Override
	SelectionMenu menu() {
		return group.secondaryGrouper;
	}
}
