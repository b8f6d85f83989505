/*
 * Shows a fixed list of strings in a ComboField and reads and writes the selection as a TextValue.
 * The constructor fills items once, from SpeechEngine.getVoices() when SpeechEngine.load() returns
 * true and otherwise with a single blank entry. It hands that same Vector to the combo, so combo
 * index i and items index i always name the same entry.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.speech.SpeechEngine;

import java.util.Vector;

public class ListComboField extends BaseField {

	Vector items = new Vector();

	public ListComboField(Setting setting) {
		super(setting, new ComboField());

		if (SpeechEngine.load()) {
			items = SpeechEngine.getVoices();
		} else {
			// Keeping one entry means index 0 exists for clear2 and getSelectedText even when
			// nothing is loaded.
			items.add("");
		}

		getComboModel().addItems(items);
	}

	public ComboField getComboModel() {
		return (ComboField) super.getComponent();
	}

	@Override
	public void clear2() {
		getComboModel().setSelectedIndex2(0);
	}

	@Override
	public void setValue2(Value value) {
		if (value instanceof TextValue) {
			// Only an exact equals match selects. A text not in items leaves the current selection
			// as it is, while a non-text value clears to index 0.
			for (int i = 0; i < items.size(); i++) {
				if (value.getValue().equals(items.elementAt(i))) {
					getComboModel().setSelectedIndex2(i);
					return;
				}
			}
		} else {
			clear2();
		}
	}

	@Override
	public Value getValue() {
		return getSelectedText();
	}

	public TextValue getSelectedText() {
		return new TextValue((String) items.elementAt(getComboModel().getSelectedIndex3()));
	}

	@Override
	public void reset() {
		getComboModel().focus();
	}

	@Override
	public void addFocusListener2(java.awt.event.FocusListener f) {
		getComboModel().getCombo().addFocusListener(f);
	}

	@Override
	public void addKeyListener2(java.awt.event.KeyListener k) {
		getComboModel().addKeyListener4(k);
	}

	@Override
	public void attachListeners() {
		getComboModel().removeKeyListeners();
	}

	@Override
	public ComponentPanel getComponent() {
		return getComboModel();
	}
}
