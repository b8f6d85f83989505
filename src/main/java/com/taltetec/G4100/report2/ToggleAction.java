package com.taltetec.G4100.report2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Alt+F5 in a distribution report window: flips the toolbar's table mode button and hands the new
 * state to the report, as a click on the button does.
 */
class ToggleAction extends AbstractAction {

	final PivotReport report;

	ToggleAction(PivotReport report) {
		this.report = report;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean tableMode = !report.getWindow().toolbar.tableButton.isSelected3();
		report.getWindow().toolbar.tableButton.setSelected3(tableMode);
		report.setTableMode(tableMode);
	}
}
