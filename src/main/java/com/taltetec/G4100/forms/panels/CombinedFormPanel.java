/*
 * Merges two panels into one row. It keeps the first panel's labels, appends the controls of both
 * in order, and places every component of both into a single WatermarkedPanel laid out left to
 * right.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class CombinedFormPanel extends BasePanel {

	public CombinedFormPanel(BasePanel panel1, BasePanel panel2) {
		int j;
		// Takes whatever panel1.getLabels() returns, so panel2's labels are not carried over.
		labels = panel1.getLabels();
		for (j = 0;j<panel1.controls.size();j++) {
			controls.add(panel1.controls.elementAt(j));
		}
		for (j = 0;j<panel2.controls.size();j++) {
			controls.add(panel2.controls.elementAt(j));
		}
		components.add(new WatermarkedPanel());
		components.firstElement().setLayout2(new GridBagLayout());
		// Lay out the components of both panels side by side in one row
		j=0;
		// The column counter j runs on across both loops. Two components from panel1 and one from
		// panel2 land in columns 0, 1 and 2, each with a 5-pixel right gap.
		for (int i = 0;i<panel1.components.size();i++) {
			components.firstElement().addChild(panel1.components.elementAt(i), new GridBagConstraints(j++, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		}
		for (int i = 0;i<panel2.components.size();i++) {
			components.firstElement().addChild(panel2.components.elementAt(i), new GridBagConstraints(j++, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		}
	}
}
