package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Segunda acción que reinicia un campo de formula.
 */
class FormulaRunAltAction extends WatermarkedPanel {

	final PosScreen owner;
	final FormulaNumberField action;

	/**
	 * Crea la acción de reinicio del campo de formula.
	 *
	 * @param owner   panel POS propietario
	 * @param action  campo de formula que se reinicia
	 */
	FormulaRunAltAction(PosScreen owner, FormulaNumberField action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void focus() {
		// Same body as FormulaRunAction. Each execute only resets the field, and a change to one
		// class does not change the other.
		action.reset();
	}
}
