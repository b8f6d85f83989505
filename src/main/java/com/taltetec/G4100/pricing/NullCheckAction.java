/*
 * A watermarked panel whose focus() resets the given field only when the item vector was null; a
 * non-null vector, even an empty one, leaves it alone.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

class NullCheckAction extends WatermarkedPanel {
	final Vector items;
	final BaseField action;

	NullCheckAction(Vector items, BaseField action) {
		super();
		this.items = items;
		this.action = action;
	}

	@Override
	public void focus() {
		if (this.items == null) {
			this.action.reset();
		}
		
	}
}
