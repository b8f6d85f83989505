/*
 * Recomputes profitability through view.updateProfitability on every document event of any kind.
 * Each event triggers its own recalculation; consecutive edits are not batched.
 */
package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RefreshOnChangeListener implements DocumentListener
{
	final SalesLineEditor2 view;
	RefreshOnChangeListener(SalesLineEditor2 view) { this.view = view; }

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
