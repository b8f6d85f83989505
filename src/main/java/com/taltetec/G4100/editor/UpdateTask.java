/*
 * A WatermarkedPanel whose focus() resets the DecimalEntryField given at construction instead of
 * moving keyboard focus.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class UpdateTask extends WatermarkedPanel
{
	final DecimalEntryField updater;
	final TicketLinesBase owner;


	UpdateTask(TicketLinesBase owner, DecimalEntryField updater)
	{
		this.owner = owner;
		this.updater = updater;
	}
	

	@Override
	public void focus()
	{
		updater.reset();
	}
}
