/*
 * Shows a caption HelpLabel beside a value HelpLabel and adds no control.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.panels.HelpLabel;

public class LabelPairPanel extends BasePanel {
	
	public LabelPairPanel(String caption, String value) {
		labels.add(new HelpLabel(caption));
		components.add(new HelpLabel(value));
	}
}
