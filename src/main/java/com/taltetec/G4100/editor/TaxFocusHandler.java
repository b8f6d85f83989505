package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Selects all second-discount text on focus, so typing replaces it.
 */
class TaxFocusHandler extends FocusAdapter
{
	final SalesLineEditor2 view;
	TaxFocusHandler(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void focusGained(FocusEvent arg0)
	{
		view.formPanel.extraFieldTwo.getInput().selectText();
	}
}
