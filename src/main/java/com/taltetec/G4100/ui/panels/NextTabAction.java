/*
 * Key action that selects the tab after the current one, and does nothing when the last tab is
 * already selected.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NextTabAction extends AbstractAction {

	final TabbedListPanel panel;

	NextTabAction(TabbedListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (panel.tabs.getTabbedPane().getSelectedIndex() < panel.tabs.getTabbedPane().getTabCount() - 1)
			panel.tabs.selectTab(panel.tabs.getTabbedPane().getSelectedIndex() + 1);
	}
}
