package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.FormulaNumberField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyListener para el campo de formula: al pulsar Enter resetea el campo.
 */
class EnterSubmitHandler extends KeyAdapter {

	final PosScreen owner;
	final FormulaNumberField formulaField;

	/**
	 * Crea un handler de Enter para el campo de formula.
	 *
	 * @param owner         panel POS propietario
	 * @param formulaField  campo de formula que se resetea
	 */
	EnterSubmitHandler(PosScreen owner, FormulaNumberField formulaField) {
		this.owner = owner;
		this.formulaField = formulaField;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// Only Enter triggers the reset. Other keys are left to the field's normal handling, and
		// each further Enter resets again.
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			formulaField.reset();
		}
	}
}
