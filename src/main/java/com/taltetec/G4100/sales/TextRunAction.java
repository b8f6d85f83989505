package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Acción que reinicia el campo de texto.
 */
class TextRunAction extends WatermarkedPanel {

	final PosScreen owner;
	final TranslatableTextField action;

	/**
	 * Crea la acción de reinicio del campo de texto.
	 *
	 * @param owner   panel POS propietario
	 * @param action  campo de texto que se reinicia
	 */
	TextRunAction(PosScreen owner, TranslatableTextField action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void focus() {
		// Resets without activating first, unlike TextReloadRefreshAction, which calls onActivate
		// before reset.
		action.reset();
	}
}
