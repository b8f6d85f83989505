/*
 * Keeps the grouped code field's status icon in step with its text, rechecking it on every insert,
 * removal or attribute change of the document.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.core.validation.IbanValidator;
import com.taltetec.G4100.datetime.TextValue;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Updates the grouped field when content changes.
 */
class GroupedCodeDocumentHandler implements DocumentListener
{
	final GroupedCodeField owner;

	GroupedCodeDocumentHandler(GroupedCodeField field)
	{
		owner = field;
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		updateIndicator();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		updateIndicator();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		updateIndicator();
	}

	/**
	 * Removes group dashes and spaces and upper-cases the text before normalizing; the icon status
	 * is true whenever normalizeIban returns a non-null value.
	 */
	private void updateIndicator()
	{
		// Update the indicator
		TextValue result = IbanValidator.normalizeIban(new TextValue(owner.textField.getText5().replace("-", "").replace(" ", "").toUpperCase()));
		owner.indicator.setStatus(result != null);
	}
}
