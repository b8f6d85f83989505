/*
 * Shows a set of Option models in a ResultGridPanel. refresh collects each option's current value
 * into values in option order, and getItems returns that Vector. unload calls apply on every
 * option.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ResultGridPanel;

import java.awt.GridBagConstraints;
import java.util.Iterator;
import java.util.Vector;

public class ListPage extends Page {

	Vector values = new Vector();
	Vector options;
	ResultGridPanel list;

	public ListPage(String title, String subtitle, Vector options) {
		super(title, subtitle);
		this.options = options;
		Vector gridData = new Vector();
		// gridData is a Vector of Vectors; every option's model goes into its single inner Vector.
		gridData.add(new Vector());
		for (Iterator i = options.iterator(); i.hasNext();) {
			Option option = (Option) i.next();
			((Vector) gridData.lastElement()).add(option.getModel());
		}
		list = new ResultGridPanel(gridData);
		panel.add(list, new GridBagConstraints(0, 2, 10, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				ThemeManager.smallInsets, 0, 0));
	}

	public Vector getItems() {
		return values;
	}

	public void refresh() {
		// A new Vector each time, so a Vector returned by an earlier getItems call is left
		// unchanged.
		values = new Vector();
		for (Iterator i = options.iterator(); i.hasNext();) {
			Option option = (Option) i.next();
			values.add(option.getValue());
		}
	}

	public void unload() {
		for (Iterator i = options.iterator(); i.hasNext();) {
			Option option = (Option) i.next();
			option.apply();
		}
	}

}
