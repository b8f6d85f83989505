/*
 * Calls updateProfitability once for each insert, removal or attribute change in the watched
 * document. A replace that fires a removal and then an insertion therefore recalculates twice.
 */
package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RecalcOnChangeListener implements DocumentListener
{
	final SalesLineEditor2 view;
	RecalcOnChangeListener(SalesLineEditor2 view) { this.view = view; }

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
