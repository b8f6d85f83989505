/*
 * Marks the owner panel's selection bar with result -3, then closes the search dialog through its
 * owner.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class F3Action extends AbstractAction
{
	final SearchDialog owner;
	F3Action(SearchDialog owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent event) {
		owner.panel.selectionBar.setResult(-3);
		owner.closeDialog();
	}
}
