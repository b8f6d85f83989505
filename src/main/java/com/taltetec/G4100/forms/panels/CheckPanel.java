/*
 * Makes a labelled row from a FilterCondition with a MultiSelectField as its single control, whose
 * component is shown directly, with no extra menu items.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.MultiSelectField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class CheckPanel extends BasePanel {

	/**
	 * Create the panel.
	 */
	public CheckPanel(FilterCondition condition) {
		super();
		labels.add(new HelpLabel(condition));
		controls.add(new MultiSelectField(condition));
		components.add(controls.lastElement().getComponent());
	}

}
