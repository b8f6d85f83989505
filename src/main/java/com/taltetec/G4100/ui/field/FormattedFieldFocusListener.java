/*
 * Used by the no-argument FormattedField constructor; on focus loss it runs the owner's commit,
 * clearing a blank time entry.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Handles focus changes on FormattedField.
 */
class FormattedFieldFocusListener extends FocusAdapter
{
	final FormattedField owner;

	FormattedFieldFocusListener(FormattedField field)
	{
		owner = field;
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		owner.commit();
	}
}
