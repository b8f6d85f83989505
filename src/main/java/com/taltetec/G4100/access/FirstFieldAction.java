/*
 * Panel whose focus request is forwarded to the first TextFieldPanel of a field list.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

/**
 * Llevar el foco a la celda editable.
 *
 */
class FirstFieldAction extends WatermarkedPanel {	
	final Vector fields;
	
	FirstFieldAction(Vector fields) {		
		this.fields = fields;
	}

	/**
	 * An empty vector makes get(0) throw.
	 */
	@Override
	public void focus() {
		((TextFieldPanel) fields.get(0)).focus();
	}
}
