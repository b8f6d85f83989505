/*
 * Selects all of extraFieldOne's text when it gains focus, so the first keystroke replaces the old
 * value.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DiscountFocusHandler extends FocusAdapter
{
	final SalesLineEditor2 view;
	DiscountFocusHandler(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void focusGained(FocusEvent event)
	{
		view.formPanel.extraFieldOne.getInput().selectText();
	}
}
