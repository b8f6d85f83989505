package com.taltetec.G4100.access;

import com.taltetec.G4100.ui.panels.FormulaTable;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Selects the whole cell text on focus, so typing replaces the current value.
 */
class FocusGainedAction extends FocusAdapter {
	final FormulaTable target;
	
	FocusGainedAction(FormulaTable target) {		
		this.target = target;
	}

	@Override
	public void focusGained(FocusEvent e) {
		target.selectAllText();
	} 
}
