package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TildeKeyListener3 extends KeyAdapter {
	final SalesLineEditor2 owner;
	TildeKeyListener3(SalesLineEditor2 owner) { this.owner=owner; }
	public @Override void keyReleased(KeyEvent e) {
		// el carácter de control 0x1D añade "~" al texto del campo
		if (e.getKeyChar()=='\u001d') owner.form.articleField.getTextField().setText(owner.form.articleField.getText()+"~");
	}
}
