/*
 * Stores a TreeMenu pick directly in the owner's selected field and shows its label shortened by
 * five characters, unlike setSelected, which shows the full label. It then calls every owner
 * listener with a null event.
 */
package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Iterator;

class PanelPickerHandler extends PointHandler {
	final PanelPickerField owner;

	PanelPickerHandler(PanelPickerField owner) {
		this.owner = owner;
	}

	@Override
	public void handle(Object arg, Point location) {
		owner.selected = ((FilterItem)arg).condition;
		// label without its last five characters
		owner.display.setText7(owner.selected.toLabel().substring(0, owner.selected.toLabel().length() - 5));
		Iterator it = owner.listeners.iterator();
		while (it.hasNext()) ((ActionListener)it.next()).actionPerformed(null);
	}

}
