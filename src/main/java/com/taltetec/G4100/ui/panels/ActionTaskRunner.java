/*
 * Panel for a table owner that holds a radio button field and passes every focus request on to
 * that field.
 */
package com.taltetec.G4100.ui.panels;

class ActionTaskRunner extends WatermarkedPanel {
	final RadioButtonField task;
	final DataTablePanel2 owner;

	ActionTaskRunner(DataTablePanel2 owner, RadioButtonField task) {
		this.owner = owner;
		this.task = task;
		super();
	}

	@Override
	public void focus() {
		this.task.focus();
	}
}
