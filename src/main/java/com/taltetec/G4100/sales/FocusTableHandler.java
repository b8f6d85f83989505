package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.DecimalEntryField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Handler de focus que activa el campo decimal cada vez que se recibe el foco.
 */
class FocusTableHandler extends FocusAdapter {

	final PosScreen owner;
	final DecimalEntryField target;

	/**
	 * Crea un handler de focus para {@code target}.
	 *
	 * @param owner   panel POS propietario
	 * @param target  campo que se activa al recibir el foco
	 */
	FocusTableHandler(PosScreen owner, DecimalEntryField target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void focusGained(FocusEvent event) {
		// Runs on every focus gain, not only the first, so onActivate may be called many times on
		// the same field.
		target.onActivate();
	}
}
