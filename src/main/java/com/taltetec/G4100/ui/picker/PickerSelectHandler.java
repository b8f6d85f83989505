/*
 * Handles picks from the SelectionMenu that the PickerField(Vector, boolean) constructor builds
 * over the preset filters. The chosen condition goes straight into owner.selected. A condition
 * with an operation shows its left output's label followed by the menu label in brackets, an
 * IdField column shows its owner's level-1 name, and anything else shows toLabel. Each owner
 * listener is then called with a null event.
 */
package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Iterator;

class PickerSelectHandler extends PointHandler {
	final PickerField owner;

	PickerSelectHandler(PickerField owner) {
		this.owner = owner;
	}

	@Override
	public void handle(Object arg, Point location) {
		owner.selected = ((FilterItem) arg).condition;
		if (((FilterItem) arg).condition.operation != null) {
			owner.display.setText7(owner.selected.operation.leftOutput.toLabel() + " (" + ((FilterItem) arg).label + ")");
		} else {
			if (owner.selected.column instanceof IdField) {						// if a foreign-key filter is chosen, show something meaningful
				owner.display.setText7(owner.selected.column.getOwner().getNameByLevel(1));			// the parent table caption
			} else {
				owner.display.setText7(owner.selected.toLabel());
			}
		}
		Iterator it = owner.listeners.iterator();
		while (it.hasNext()) ((ActionListener) it.next()).actionPerformed(null);
	}

}
