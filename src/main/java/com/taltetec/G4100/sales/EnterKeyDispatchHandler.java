package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.FormulaNumberField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Handler de teclado que, al pulsar Enter, reinicia el campo decimal o el campo de formula
 * segun la columna activa del panel POS.
 */
class EnterKeyDispatchHandler extends KeyAdapter {

	final PosScreen owner;
	final DecimalEntryField priceField;
	final FormulaNumberField fieldAction;

	/**
	 * Crea un handler de Enter para el panel POS.
	 *
	 * @param owner        panel POS propietario
	 * @param priceField  campo decimal que se reinicia si la columna de precio es la 3
	 * @param fieldAction  campo de formula que se reinicia si la columna de descuento es la 3
	 */
	EnterKeyDispatchHandler(PosScreen owner, DecimalEntryField priceField, FormulaNumberField fieldAction) {
		this.owner = owner;
		this.priceField = priceField;
		this.fieldAction = fieldAction;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// Only Enter is handled. Every other key passes through unchanged.
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			// The price column is checked first. If both priceColumn and discountColumn equal 3,
			// only the decimal field is reset and the formula field is left as is.
			if (owner.priceColumn == 3) {
				priceField.reset();
			} else if (owner.discountColumn == 3) {
				fieldAction.reset();
			}
		}
	}
}
