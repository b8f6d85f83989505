package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Applies the input on ENTER release, only if a key press was seen here first
class EnterSubmitListener extends KeyAdapter {
	final LineSelectionPanel owner;
	EnterSubmitListener(LineSelectionPanel p){super();owner=p;}
	/**
	 * Any key press sets this flag, not only ENTER.
	 */
	boolean enterPressed=false;
	@Override
	public void keyPressed(KeyEvent e){
		enterPressed=true;
	}
	@Override
	public void keyReleased(KeyEvent e){
		// Ctrl+ENTER does not apply the input, but it still resets the flag below.
		if (e.getKeyCode()==KeyEvent.VK_ENTER&&enterPressed&&!e.isControlDown()){
			owner.applyInput();
		}
		// The flag resets on every ENTER release. A release with no press seen by this listener,
		// such as ENTER held while focus arrives, does nothing.
		if (e.getKeyCode()==KeyEvent.VK_ENTER){
			enterPressed=false;
		}
	}


}
