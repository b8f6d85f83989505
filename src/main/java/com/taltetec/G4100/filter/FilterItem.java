/*
 * Pairs one filter condition with the values chosen for it, an enabled flag that starts true, and
 * a display label; getItems and hasValue both read the Selection held in values.
 */
package com.taltetec.G4100.filter;

import com.taltetec.G4100.support.callbacks.Selection;

import java.util.Vector;

/**
 * Una condicion y los datos validos
 */

public class FilterItem {
	public FilterCondition condition;
	public boolean enabled = true;
	public Selection values = new Selection();
	public String label;

	public Vector getItems() {
		return values.getItems();
	}

	public FilterItem(FilterCondition condition) {
		super();
		this.condition = condition;
		// The label comes from the condition's column, so the condition and its column must both
		// be non-null here.
		label = condition.column.getDisplayName();
	}

	public FilterItem(String label) {
		super();
		// A heading-only item with no condition behind it.
		condition = null;
		this.label = label;
	}

	public boolean hasValue() {
		return values.isReady();
	}

}
