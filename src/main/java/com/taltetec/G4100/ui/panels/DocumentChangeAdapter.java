package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//Handler for field changes when updated from key pad
class DocumentChangeAdapter implements DocumentListener {
	
	//Track the panel to update
	final ActionListener listener;
	final KeypadPanel2 panel;
	
	//Constructor
	DocumentChangeAdapter(KeypadPanel2 p, ActionListener l) {
		
		//Save props
		panel = p;
		listener = l;
	}
	
	//Insert callback on document
	@Override
	public void insertUpdate(DocumentEvent e) {
		fire();
	}

	//Remove callback on document
	@Override
	public void removeUpdate(DocumentEvent e) {
		fire();
	}

	//Update callback on document
	@Override
	public void changedUpdate(DocumentEvent e) {
		fire();
	}
	
	//Fire fn
	private void fire() {
		// Insert, remove and attribute changes all reach the listener as a null-event action, so
		// it must not read the event.
		listener.actionPerformed(null);
	}
}
