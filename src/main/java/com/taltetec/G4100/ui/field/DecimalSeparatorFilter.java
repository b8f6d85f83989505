/*
 * Key listener for an integer field that swallows typed period and comma characters, so neither
 * decimal separator reaches the field's text.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Descarta los caracteres '.' y ',' tecleados. */
class DecimalSeparatorFilter extends KeyAdapter {

	DecimalSeparatorFilter(IntegerField ce) {
		cellEditor = ce;
	}
	final IntegerField cellEditor;

	@Override public void keyTyped(KeyEvent e) {
  	char k = e.getKeyChar();
  	if (k=='.' || k==',')
  		e.consume();
	}
}
