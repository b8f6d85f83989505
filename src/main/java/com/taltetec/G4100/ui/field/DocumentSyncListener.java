/*
 * Keeps the panel's status icon in step with its text: every insert, removal or attribute change
 * re-runs the tax-ID check.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.validation.TaxIdValidator;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Actualiza el StatusIcon del panel con cada cambio del texto del campo.
 */
class DocumentSyncListener implements DocumentListener {

	DocumentSyncListener(TextInputPanel parent) {
		this.parent = parent;
	}
	final TextInputPanel parent;

	@Override
	public void insertUpdate(DocumentEvent e) { sync(); }

	@Override
	public void removeUpdate(DocumentEvent e) { sync(); }

	@Override
	public void changedUpdate(DocumentEvent e) { sync(); }

	private void sync() {
		// Checks the trimmed, upper-cased text, which is the same normalization that commit
		// applies.
		String text = parent.input.getText5().trim().toUpperCase();
		parent.bar.setStatus(TaxIdValidator.isValidTaxId(new TextValue(text)));
	}
}
