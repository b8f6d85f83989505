/*
 * Runs the grouped code field's commit on focus loss, which clears a blank entry or regroups and
 * normalizes the typed code.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Updates the grouped field on focus change.
 */
class GroupedCodeFocusHandler extends FocusAdapter
{
	final GroupedCodeField owner;

	GroupedCodeFocusHandler(GroupedCodeField field)
	{
		owner = field;
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		owner.commit();
	}
}
