package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Acción que reinicia el campo decimal.
 */
class DecimalRefreshAction extends WatermarkedPanel {

	final PosScreen owner;
	final DecimalEntryField tableAction;

	/**
	 * Crea la acción de reinicio del campo decimal.
	 *
	 * @param owner        panel POS propietario
	 * @param tableAction  campo decimal que se reinicia
	 */
	DecimalRefreshAction(PosScreen owner, DecimalEntryField tableAction) {
		this.owner = owner;
		this.tableAction = tableAction;
	}

	@Override
	public void focus() {
		// Only reset is called on each execute; no activation comes first.
		tableAction.reset();
	}
}
