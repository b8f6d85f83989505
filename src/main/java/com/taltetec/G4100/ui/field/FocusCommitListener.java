package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Al perder el foco, confirma el valor actual del campo.
 */
class FocusCommitListener extends FocusAdapter {

	FocusCommitListener(TextInputPanel parent) {
		this.parent = parent;
	}
	final TextInputPanel parent;

	/**
	 * Each focus loss rewrites the field with normalized text, even when nothing changed.
	 */
	@Override
	public void focusLost(FocusEvent e) { parent.commit(); }
}
