package com.taltetec.G4100.cache;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that only calls save() on the owning ConfigurationPanel.
 */
class SaveAction extends AbstractAction {
	final ConfigurationPanel owner;
	SaveAction(ConfigurationPanel owner) {
		super();
		this.owner=owner;
		}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.save();
		}
	}
