/*
 * Watermarked panel that keeps its owning ColumnEditorPanel and a text field, and resets that
 * field each time focus() is called.
 */
package com.taltetec.G4100.custom.tables;

import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

@SuppressWarnings("serial")
class CallbackTaskAlt extends WatermarkedPanel {

	final TranslatableTextField task;
	final ColumnEditorPanel owner;

	CallbackTaskAlt(ColumnEditorPanel owner, TranslatableTextField task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void focus() {
		task.reset();
	}

}
