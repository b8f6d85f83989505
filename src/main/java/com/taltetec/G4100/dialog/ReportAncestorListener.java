/*
 * Moves focus to the panel whenever the listened component, or an ancestor, is added to the
 * hierarchy or made visible; ancestor removal and moves are ignored.
 */
package com.taltetec.G4100.dialog;

import com.taltetec.G4100.ui.panels.ComponentPanel;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class ReportAncestorListener implements AncestorListener {

	final ComponentPanel panel;

	ReportAncestorListener(ComponentPanel panel) {
		this.panel = panel;
	}

	@Override
	public void ancestorAdded(AncestorEvent event) {
		panel.focus();
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {

	}

	@Override
	public void ancestorMoved(AncestorEvent event) {

	}

}
