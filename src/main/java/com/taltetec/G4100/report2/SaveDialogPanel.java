package com.taltetec.G4100.report2;

import java.util.Vector;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Body of the dialog that saves a distribution report (PivotReport.saveChanges): one saved
 * distribution picker per group, beside its title. When the dialog shows it, the focus goes to
 * the first picker, the one that must be filled.
 */
class SaveDialogPanel extends WatermarkedPanel {

	final PivotReport report;
	/** The pickers, in the order the dialog lists them. */
	final Vector pickers;

	SaveDialogPanel(PivotReport report, Vector pickers) {
		this.report = report;
		this.pickers = pickers;
	}

	@Override
	public void focus() {
		if (!pickers.isEmpty()) {
			((BaseField) pickers.firstElement()).focus();
		} else {
			super.focus();
		}
	}
}
