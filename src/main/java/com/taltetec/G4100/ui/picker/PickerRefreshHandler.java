/*
 * Handles a pick from the SelectionMenu that PickerField.setSource builds, with the same display
 * rules as PickerSelectHandler. It writes owner.selected directly instead of going through
 * setSelected. Only these handlers give a condition with an operation its own text: the left
 * output's label plus the menu label in brackets, such as "Price (Sum)". Every owner listener is
 * then called with a null event.
 */
package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Iterator;

class PickerRefreshHandler extends PointHandler {
	final PickerField owner;

	PickerRefreshHandler(PickerField owner) {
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
