/*
 * Marks the owner panel's selection bar with result -2, then closes the search dialog through its
 * owner.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class F2Action extends AbstractAction
{
	final SearchDialog owner;
	F2Action(SearchDialog owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent event) {
		owner.panel.selectionBar.setResult(-2);
		owner.closeDialog();
	}
}
