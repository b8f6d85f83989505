package com.taltetec.G4100.report2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * F5 in a distribution report window: runs the report again.
 */
class RefreshAction extends AbstractAction {

	final PivotReport report;

	RefreshAction(PivotReport report) {
		this.report = report;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		report.execute();
	}
}
