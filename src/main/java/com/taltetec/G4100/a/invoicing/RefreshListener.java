package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * The panel of the date-conflict dialog: when the dialog shows it (focus()), the keyboard focus
 * goes to the accounting date the user may correct.
 */
class RefreshListener extends WatermarkedPanel {
	final CampoFecha date;

	RefreshListener(CampoFecha date) {
		this.date = date;
	}

	@Override
	public void focus() {
		date.getInput().focus();
	}
}
