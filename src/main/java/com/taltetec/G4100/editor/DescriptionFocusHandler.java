package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Selects all units text on focus, so typing replaces it.
 */
class DescriptionFocusHandler extends FocusAdapter
{
	final SalesLineEditor2 view;
	DescriptionFocusHandler(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void focusGained(FocusEvent e)
	{
		view.formPanel.unitsField.getInput().selectText();
	}
}
