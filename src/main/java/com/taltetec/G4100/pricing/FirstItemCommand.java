/*
 * A watermarked panel whose focus() resets the first element of the vector, cast to CampoFecha; an
 * empty vector makes it do nothing.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

class FirstItemCommand extends WatermarkedPanel {
	final Vector actions;

	FirstItemCommand(Vector actions) {
		super();
		this.actions = actions;
	}

	@Override
	public void focus() {
		if (this.actions.size() > 0) {
			((CampoFecha)this.actions.firstElement()).reset();
		}
		
	}
}
