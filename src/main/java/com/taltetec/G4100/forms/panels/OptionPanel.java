/*
 * Builds a labelled row whose control is a BooleanEditor, captioned either from a FilterCondition
 * or from plain text.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.BooleanEditor;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class OptionPanel extends BasePanel {

	public OptionPanel(FilterCondition condition) {
		labels.add(new HelpLabel(condition));
		controls.add(new BooleanEditor(condition));
		components.add(controls.lastElement().getComponent());
	}
	
	public OptionPanel(String caption) {
		labels.add(new HelpLabel(caption));
		// With only a caption, the editor is built with a null condition.
		controls.add(new BooleanEditor(null));
		components.add(controls.lastElement().getComponent());
	}

}
