package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.FormulaNumberField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Handler de focus que actualiza la entrada del campo de formula cada vez que se recibe el foco.
 */
class FormulaFocusRefreshHandler extends FocusAdapter {

	final PosScreen owner;
	final FormulaNumberField fieldAction;

	/**
	 * Crea un handler de focus para el campo de formula.
	 *
	 * @param owner        panel POS propietario
	 * @param fieldAction  campo de formula del panel POS
	 */
	FormulaFocusRefreshHandler(PosScreen owner, FormulaNumberField fieldAction) {
		this.owner = owner;
		this.fieldAction = fieldAction;
	}

	/**
	 * Runs on every focus gain of the component it is registered on, not only the first. The
	 * formula field's input is queried each time.
	 */
	@Override
	public void focusGained(FocusEvent event) {
		super.focusGained(event);
		fieldAction.getInput().isEnabled();
	}
}
