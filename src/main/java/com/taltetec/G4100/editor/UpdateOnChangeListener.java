/*
 * Any insertion, removal or attribute change in the watched document calls updateProfitability at
 * once, on the thread that delivers the event, once per event.
 */
package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class UpdateOnChangeListener implements DocumentListener
{
	final SalesLineEditor2 view;
	UpdateOnChangeListener(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void insertUpdate(DocumentEvent arg0)
	{
		onChange();
	}

	@Override
	public void removeUpdate(DocumentEvent arg0)
	{
		onChange();
	}

	@Override
	public void changedUpdate(DocumentEvent arg0)
	{
		onChange();
	}

	private void onChange()
	{
		view.updateProfitability();
	}
}
