package com.taltetec.G4100.report2;

import com.taltetec.G4100.pagedmenu.SelectionMenu;

/**
 * Median menu of a distribution group: toggles the median of the chosen field.
 */
class MedianFieldsListener extends AggregateFieldsListener {

	MedianFieldsListener(ReportPresenter group) {
		super(group, 20);
	}

	@Override
	SelectionMenu menu() {
		return group.quinaryGrouper;
	}
}
