package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Acción que reinicia el campo decimal.
 */
class DecimalRefreshAction extends WatermarkedPanel {

	final PosScreen owner;
	final DecimalEntryField decimalField;

	/**
	 * Crea la acción de reinicio del campo decimal.
	 *
	 * @param owner        panel POS propietario
	 * @param decimalField  campo decimal que se reinicia
	 */
	DecimalRefreshAction(PosScreen owner, DecimalEntryField decimalField) {
		this.owner = owner;
		this.decimalField = decimalField;
	}

	@Override
	public void focus() {
		// Only reset is called on each execute; no activation comes first.
		decimalField.reset();
	}
}
