package com.taltetec.G4100.report;

import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Body of the dialog that finishes a batch of incidents (IncidentWorkflow): the count, the closing
 * comment and the observation. When the dialog shows it, the focus goes to the comment field, the
 * one the user is expected to fill.
 */
public class FinishIncidentsPanel extends WatermarkedPanel {

	/** The comment row; its first control takes the focus. */
	final BasePanel comments;

	public FinishIncidentsPanel(BasePanel comments) {
		this.comments = comments;
	}

	@Override
	public void focus() {
		if (!comments.getControls().isEmpty()) {
			((BaseField) comments.getControls().firstElement()).focus();
		} else {
			super.focus();
		}
	}
}
