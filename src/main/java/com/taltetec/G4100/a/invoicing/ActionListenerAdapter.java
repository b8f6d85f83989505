package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Lets a posting run that reports through a PointHandler call back an ActionListener instead: the
 * listener is told when the run ends, with what the run handed back (the keys of the entries
 * written, when any) as the event's source.
 */
class ActionListenerAdapter extends PointHandler {
	final ActionListener listener;

	ActionListenerAdapter(ActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void handle(Object value, Point point) {
		listener.actionPerformed(new ActionEvent(value != null ? value : this, ActionEvent.ACTION_PERFORMED, null));
	}
}
