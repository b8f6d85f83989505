/*
 * Adapts a PickerField built from the setting's options to the field interface, exposing the
 * picker's container as the component. Values travel as FilterCondition on the picker side and as
 * Value on this side. The focus, key and reset hooks do nothing.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.settings2.AbstractSetting;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.picker.PickerField;

// Wraps a PickerField for a setting
public class SelectorField extends BaseField {

	PickerField selector;

	public SelectorField(Setting setting) {

		super(setting, null);

		// Only an AbstractSetting can enable the picker; any other setting gets a disabled one.
		boolean enabled = false;

		if (setting instanceof AbstractSetting) {
			enabled = ((AbstractSetting) setting).isEnabled();
		}

		selector = new PickerField(setting.options, enabled);

		component = selector.getContainer();
	}

	@Override
	public void clear2() {
		setValue2(getTemplate().defaultValue);
	}

	@Override
	public void setValue2(Value value) {
		if (value.isEmpty2()) {
			selector.setSelected((FilterCondition) null);
		} else {
			// The condition is built on the owner of the first option's column, so options must
			// not be empty and a non-empty value must be a TextValue.
			FilterCondition option = new FilterCondition(
					((FilterItem) getTemplate().options.firstElement()).condition.column.getOwner(), (TextValue) value);
			selector.setSelected(option);
		}
	}

	@Override
	public Value getValue() {
		FilterCondition c = selector.getSelected();
		if (c != null) {
			return c.toValue();
		}
		return new TextValue("");
	}

	@Override
	public void reset() {
	}

	@Override
	public void addFocusListener2(java.awt.event.FocusListener f) {
	}

	@Override
	public void addKeyListener2(java.awt.event.KeyListener k) {
	}

	@Override
	public void attachListeners() {
	}

	@Override
	public void setEnabled3(boolean b) {
		selector.setButtonsEnabled(b);
	}

}
