/*
 * Key action that selects the tab before the current one, and does nothing when the first tab is
 * selected.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PreviousTabAction extends AbstractAction {

	final TabbedListPanel panel;

	PreviousTabAction(TabbedListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (panel.tabs.getTabbedPane().getSelectedIndex() > 0)
			panel.tabs.selectTab(panel.tabs.getTabbedPane().getSelectedIndex() - 1);
	}
}
