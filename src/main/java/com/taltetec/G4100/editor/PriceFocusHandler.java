/*
 * Selects all of priceField's text when it gains focus, so typing replaces the old price.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PriceFocusHandler extends FocusAdapter
{
	final SalesLineEditor2 view;
	PriceFocusHandler(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void focusGained(FocusEvent arg0)
	{
		view.formPanel.priceField.getInput().selectText();
	}
}
