package com.taltetec.G4100.report2;

import com.taltetec.G4100.pagedmenu.SelectionMenu;

/**
 * Minimum menu of a distribution group: toggles the minimum of the chosen field.
 */
class MinimumFieldsListener extends AggregateFieldsListener {

	MinimumFieldsListener(ReportPresenter group) {
		super(group, 18);
	}

	@Override
	SelectionMenu menu() {
		return group.tertiaryGrouper;
	}
}
