/*
 * Base for a labelled choice: subclasses supply its current value, a panel to show it in, and an
 * apply step.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.forms.panels.BasePanel;

public abstract class Option {

	public String label;

	public Option(String label) {
		this.label = label;
	}

	public abstract Value getValue();

	public abstract void apply();

	public abstract BasePanel getModel();

}
