package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.panels.TextFieldPanel;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * AncestorListener que da el foco al panel de texto cuando el componente se agrega a un contenedor visible.
 */
class AncestorAddedListener implements AncestorListener {

	final PosScreen owner;
	final TextFieldPanel target;

	AncestorAddedListener(PosScreen owner, TextFieldPanel target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void ancestorAdded(AncestorEvent event) {
		// Requests focus each time an ancestor is added, so adding the component to a container
		// again moves the focus back here.
		target.focus();
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
	}
}
