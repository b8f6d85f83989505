/*
 * Selects all text of a TextFieldPanel's field when it gains focus, so the next keystroke replaces
 * the whole content.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainedAction extends FocusAdapter {
	final TextFieldPanel target;
	
	FocusGainedAction(TextFieldPanel target) {		
		this.target = target;
	}

	@Override
	public void focusGained(FocusEvent e) {
		target.textField().selectAll();
	} 
}
