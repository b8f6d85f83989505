/*
 * Adapts an ActionListener into a Swing AbstractAction, and passes each event unchanged to the
 * wrapped listener.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

class ListenerAction extends AbstractAction {
	final EmailComposerPanel owner;
	final ActionListener listener;

	ListenerAction(EmailComposerPanel owner1, ActionListener listener1) {
		owner = owner1;
		listener = listener1;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		listener.actionPerformed(e);
	}
}
