/*
 * Groups several line panels under one help label: their fields go into controls, and their
 * components sit side by side in one GridBagLayout panel, which is this row's only component.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

public class ContainerPanel extends BasePanel {

    public ContainerPanel(HelpLabel label, Vector linePanels) {

        labels.add(label);

        controls.addAll(linePanels);

        WatermarkedPanel componentPanel = new WatermarkedPanel();

        componentPanel.setLayout2(new GridBagLayout());

        components.add(componentPanel);

        int x = 0;

        for (int i = 0; i < linePanels.size() ; ++i) {

            // Each control takes the next column of row 0 with a 5-pixel right inset; indexes
            // match linePanels because controls was empty before addAll, and an empty vector
            // leaves the panel empty.
            componentPanel.addChild(controls.elementAt(i).getComponent(), new GridBagConstraints(x++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        }
    }
}
