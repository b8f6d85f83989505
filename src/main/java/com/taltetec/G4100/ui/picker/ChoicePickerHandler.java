/*
 * Receives a pick from the ChoicePickerField's CatalogMenu, stores it as the owner's Section
 * through setSelected, and then calls each of the owner's listeners in registration order with a
 * null event; the point is ignored.
 */
package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Iterator;

class ChoicePickerHandler extends PointHandler {
	final ChoicePickerField owner;

	ChoicePickerHandler(ChoicePickerField owner) {
		this.owner = owner;
	}

	@Override
	public void handle(Object arg, Point location) {
		owner.setSelected((Section) arg);
		Iterator it = owner.listeners.iterator();
		while (it.hasNext()) ((ActionListener) it.next()).actionPerformed(null);
	}

}
