package com.taltetec.G4100.editor;

import com.taltetec.G4100.app.text.Messages;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Any edit to the price text, including attribute changes, gives the price column the "precio" label.
 */
class PriceDocumentListener implements DocumentListener
{
	final SalesLineEditor2 view;
	PriceDocumentListener(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		view.formPanel.articleLabel.setText3(Messages.get("precio"));
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		view.formPanel.articleLabel.setText3(Messages.get("precio"));
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		view.formPanel.articleLabel.setText3(Messages.get("precio"));
	}
}
