package com.taltetec.G4100.cache;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that only calls clear() on the owning ConfigurationPanel.
 */
class RefreshAction extends AbstractAction {
	final ConfigurationPanel owner;
	RefreshAction(ConfigurationPanel owner) {
		super();
		this.owner=owner;
		}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.clear();
		}
	}
