/*
 * Gives the panel focus each time the listened component, or one of its ancestors, joins the
 * hierarchy or becomes visible; removal and moves do nothing.
 */
package com.taltetec.G4100.dialog;

import com.taltetec.G4100.ui.panels.ComponentPanel;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class PanelAncestorListener implements AncestorListener {

	final ComponentPanel panel;

	PanelAncestorListener(ComponentPanel panel) {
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
