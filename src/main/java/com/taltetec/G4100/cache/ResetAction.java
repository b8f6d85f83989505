package com.taltetec.G4100.cache;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that only calls refresh() on the owning ConfigurationPanel.
 */
class ResetAction extends AbstractAction {
	final ConfigurationPanel owner;
	ResetAction(ConfigurationPanel owner) {
		super();
		this.owner=owner;
		}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.refresh();
		}
	}
