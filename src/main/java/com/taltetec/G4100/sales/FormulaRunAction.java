package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Acción que reinicia el campo de formula.
 */
class FormulaRunAction extends WatermarkedPanel {

	final PosScreen owner;
	final FormulaNumberField action;

	/**
	 * Crea la acción de reinicio del campo de formula.
	 *
	 * @param owner   panel POS propietario
	 * @param action  campo de formula que se reinicia
	 */
	FormulaRunAction(PosScreen owner, FormulaNumberField action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void focus() {
		// Each execute only resets the formula field, with no activation beforehand.
		action.reset();
	}
}
