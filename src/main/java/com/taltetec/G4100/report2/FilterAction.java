package com.taltetec.G4100.report2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Filter button of a distribution report: rebuilds the filter selector from the groups' active
 * filters, offering the entry that clears them.
 */
class FilterAction implements ActionListener {

	final PivotReport report;

	FilterAction(PivotReport report) {
		this.report = report;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		report.applyFilters(true);
	}
}
