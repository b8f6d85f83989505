/*
 * Each time the listened component is added to a visible hierarchy or moved, the preferred size of
 * the table's parent is reset to zero, so the surrounding layout sizes that parent; removal does
 * nothing.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AncestorSizeResetListener implements AncestorListener {
	final DataTablePanel2 owner;

	AncestorSizeResetListener(DataTablePanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void ancestorAdded(AncestorEvent event) {
		this.owner.getTableComponent().getParent().setPreferredSize(new Dimension(0, 0));
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
		this.owner.getTableComponent().getParent().setPreferredSize(new Dimension(0, 0));
	}
}
