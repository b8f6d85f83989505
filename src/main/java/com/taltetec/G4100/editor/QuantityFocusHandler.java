/*
 * Selects all of quantityField's text when it gains focus, so the first keystroke replaces the old
 * quantity.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class QuantityFocusHandler extends FocusAdapter
{
	final SalesLineEditor2 view;

	QuantityFocusHandler(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void focusGained(FocusEvent arg0)
	{
		view.formPanel.quantityField.getInput().selectText();
	}
}
