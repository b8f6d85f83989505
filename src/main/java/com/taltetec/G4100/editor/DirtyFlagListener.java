/*
 * Clears view.detailsLoaded on every insert, removal or attribute change in the watched document.
 * FunctionKeyHandler also clears this flag before it calls refreshFinishes.
 */
package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DirtyFlagListener implements DocumentListener
{
	final SalesLineEditor2 view;
	DirtyFlagListener(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void insertUpdate(DocumentEvent arg0)
	{
		markDirty();
	}

	@Override
	public void removeUpdate(DocumentEvent arg0)
	{
		markDirty();
	}

	@Override
	public void changedUpdate(DocumentEvent arg0)
	{
		markDirty();
	}

	private void markDirty()
	{
		view.detailsLoaded = false;
	}
}
