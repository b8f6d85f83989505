/*
 * Toggles one menu entry in the owner's selection: the FilterItem's condition is removed if
 * indexOf finds it in selectedItems, and is added at the end otherwise. The label is then rebuilt
 * in the same "(label) " form that updateSelection uses, the count is reset to "[???]", and
 * changeListener, when set, is called with a null event.
 */
package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class MultiPickerToggleHandler extends PointHandler {
	final MultiPickerField owner;

	MultiPickerToggleHandler(MultiPickerField owner) {
		this.owner = owner;
	}

	@Override
	public void handle(Object arg, Point location) {
		FilterItem condicion = (FilterItem) arg;
		int exists = owner.selectedItems.indexOf(condicion.condition);
		if (exists == -1) owner.selectedItems.add(condicion.condition);
		else owner.selectedItems.removeElementAt(exists);
		StringBuilder selectionLabel = new StringBuilder();
		for (int i = 0; i < owner.selectedItems.size(); i++) {
			selectionLabel.append("(" + ((FilterCondition) owner.selectedItems.elementAt(i)).toLabel() + ") ");
		}
		owner.selectionText.setText3(selectionLabel.toString());
		owner.placeholderText.setText3("[???]");
		if (owner.changeListener != null) owner.changeListener.actionPerformed(null);
	}

}
