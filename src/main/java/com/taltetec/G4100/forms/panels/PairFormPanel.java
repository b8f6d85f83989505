/*
 * Builds one row from two conditions. A TranslatableTextField for the second condition is handed
 * to an AttachmentEditor for the first, and only the editor's component is shown, under an empty
 * label.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.AttachmentEditor;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class PairFormPanel extends BasePanel {

	/**
	 * Create the panel.
	 */
	public PairFormPanel(FilterCondition condition1, FilterCondition condition2) {
		labels.add(new HelpLabel(""));
		controls.add(new TranslatableTextField(condition2));
		// The cast relies on lastElement() still being the text field added on the line above.
		controls.add(new AttachmentEditor(condition1, (TranslatableTextField) controls.lastElement()));
		components.add(controls.lastElement().getComponent());

	}

}
