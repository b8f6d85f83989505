package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.DecimalEntryField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Handler de focus que actualiza la entrada del campo decimal cada vez que se recibe el foco.
 */
class DecimalFocusRefreshHandler extends FocusAdapter {

	final PosScreen owner;
	final DecimalEntryField decimalField;

	/**
	 * Crea un handler de focus para el campo decimal.
	 *
	 * @param owner        panel POS propietario
	 * @param decimalField  campo decimal del panel POS
	 */
	DecimalFocusRefreshHandler(PosScreen owner, DecimalEntryField decimalField) {
		this.owner = owner;
		this.decimalField = decimalField;
	}

	/**
	 * Runs on every focus gain, not only the first. The decimal field's input is queried each time
	 * the component receives focus.
	 */
	@Override
	public void focusGained(FocusEvent event) {
		super.focusGained(event);
		decimalField.getInput().isEnabled();
	}
}
