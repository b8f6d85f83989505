/*
 * Shows mutually exclusive radio choices inside a scroll panel and reports the chosen index as a
 * one-element Vector of LongValue. build creates the buttons and seeds the selection with the
 * default index. refresh rereads the buttons and replaces that Vector, and getItems returns
 * whatever the last of those two calls stored. build must run before refresh, since buttons stays
 * empty until then.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;

public class ChoicePage extends Page {

	Vector selected;
	ScrollPanel panel2;
	/**
	 * Filled in label order, so a button's position equals the option index that refresh reports.
	 */
	Vector buttons = new Vector();

	public ChoicePage(String title, String subtitle) {
		super(title, subtitle);
	}

	public void build(Vector labels, int defaultOption) {
		ButtonGroup group = new ButtonGroup();
		WatermarkedPanel panel2 = new WatermarkedPanel();
		panel2.setLayout2(new GridBagLayout());
		for (int i = 0; i < labels.size(); i++) {
			RadioButtonField radio = new RadioButtonField(
					((String) labels.elementAt(i)));
			buttons.add(radio);
			group.add(radio.getRadioButton());
			// A defaultOption outside 0..size-1 leaves every button unselected, yet that index is
			// still stored in selected below.
			if (i == defaultOption) {
				radio.setSelected2(true);
			}
			// Only the last row gets vertical weight 1, so extra height collects below the final
			// button and the list stays packed at the top.
			panel2.addChild(radio, new GridBagConstraints(0, i, 1, 1, 0,
					i == labels.size() - 1 ? 1 : 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		selected = new Vector();
		selected.add(new LongValue(defaultOption));
		this.panel2 = new ScrollPanel(panel2);
		panel.add(this.panel2, new GridBagConstraints(0, 2, 10, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets,
				0, 0));
	}

	public Vector getItems() {
		return selected;
	}

	public void refresh() {
		selected = new Vector();
		for (int i = 0; i < buttons.size(); i++) {
			if (((RadioButtonField) buttons.elementAt(i)).isSelected2()) {
				selected.add(new LongValue(i));
				// Stops at the first selected button; when none is selected the Vector stays
				// empty.
				break;
			}
		}
	}

}
