/*
 * A text option backed by an ActionRow whose first control shows the stored string. getValue reads
 * the control's current value, while apply writes the stored string back into the control,
 * overwriting whatever it held.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.field.BaseField;

public class ConfigOption extends Option {

	public String value;
	ActionRow model;

	public ConfigOption(String label, String value, int width) {
		super(label);
		this.value = value;
		model = new ActionRow(label, width);
		// A null value becomes empty text, so the control starts with empty text rather than null.
		if (this.value == null) {
			this.value = "";
		}
		((BaseField) model.getControls().firstElement())
				.setValue2(new TextValue(this.value));
	}

	@Override
	public Value getValue() {
		return ((BaseField) model.getControls().firstElement()).getValue();
	}

	@Override
	public void apply() {
		((BaseField) model.getControls().firstElement())
				.setValue2(new TextValue(value));
	}

	@Override
	public BasePanel getModel() {
		return model;
	}

}
