package com.taltetec.G4100.a.accountdigits;

import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implementation of <code>javax.swing.event.DocumentListener</code> that
 * notifies any change to an <code>ActionListener</code> with a null event.
 * 
 */
class ActionDocumentListener implements DocumentListener {
	// The listener to notify in all events
	final ActionListener notifier;

	// Sets the listener to notify in all events
	ActionDocumentListener(final ActionListener notifier) {
		// The notifier receives a null event for every document change, so it must not read its
		// ActionEvent argument.
		this.notifier = notifier;
	}

	/**
	 * Overriden to notify about text addition.
	 */
	public void insertUpdate(final DocumentEvent e) {
		notifier.actionPerformed(null);
	}

	/**
	 * Overriden to notify about text removal.
	 */
	public void removeUpdate(final DocumentEvent e) {
		notifier.actionPerformed(null);
	}

	/**
	 * Overriden to notify about text changes.
	 */
	public void changedUpdate(final DocumentEvent e) {
		// Attribute changes notify too, even when the text stays the same.
		notifier.actionPerformed(null);
	}
}
