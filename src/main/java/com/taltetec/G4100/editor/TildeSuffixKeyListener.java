/*
 * On key release, appends "~" to the article field when the typed character is 29, and ignores
 * every other key.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TildeSuffixKeyListener extends KeyAdapter {
	final LineItemsController owner;
	TildeSuffixKeyListener(LineItemsController owner) {
		this.owner = owner;
	}
	@Override
	public void keyReleased(KeyEvent e) {

		// Group separator character (0x1D) appends '~' to the code
		if (e.getKeyChar() == 29) {

			// It reads the text through the field wrapper and writes it to the underlying
			// component.
			owner.lineForm.articleField.getComponent().setText(owner.lineForm.articleField.getText() + "~");
		}

	}
}
