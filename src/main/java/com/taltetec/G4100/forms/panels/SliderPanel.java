/*
 * Makes a labelled row from a Setting with a SliderEditor as its single control, whose component
 * is shown directly.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.SliderEditor;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class SliderPanel extends BasePanel {

	/**
	 * Create the panel.
	 */
	public SliderPanel(Setting setting) {
		labels.add(new HelpLabel(setting));
		controls.add(new SliderEditor(setting));
		components.add(controls.lastElement().getComponent());
	}

}
