package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Appends '~' to the reference field when the group separator character (0x1D) is typed
class ScannerKeyListener extends KeyAdapter {
	final LineSelectionPanel owner;
	ScannerKeyListener(LineSelectionPanel p){super();owner=p;}
	@Override
	public void keyReleased(KeyEvent e){
		// The check is on release and uses the key char. The '~' always goes at the end of the
		// text, not at the caret.
		if (e.getKeyChar()==29){
			owner.referenceField.setText(owner.referenceField.getText()+"~");

		}

	}

}
