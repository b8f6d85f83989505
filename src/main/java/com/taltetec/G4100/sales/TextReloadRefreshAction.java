package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Acción que activa y luego reinicia el campo de texto.
 */
class TextReloadRefreshAction extends WatermarkedPanel {

	final PosScreen owner;
	final TranslatableTextField action;

	/**
	 * Crea la acción de activación y reinicio del campo de texto.
	 *
	 * @param owner   panel POS propietario
	 * @param action  campo de texto sobre el que actua
	 */
	TextReloadRefreshAction(PosScreen owner, TranslatableTextField action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void focus() {
		// The field is activated first and then reset, in this order, on every execute.
		action.onActivate();
		action.reset();
	}
}
