/*
 * On a double click on its column, calls every double-click listener of the owner with -2 as the
 * row and the column given at construction.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColumnDoubleClickAdapterAlt extends MouseAdapter {
	final int column;
	final DataTablePanel2 owner;

	ColumnDoubleClickAdapterAlt(DataTablePanel2 owner, int column) {
		this.owner = owner;
		this.column = column;
		super();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Single clicks are ignored; any count above 1 fires, so triple clicks fire too.
		if(e.getClickCount() > 1) {
			for(int i = 0; i < this.owner.doubleClickListeners.size(); ++i) {
				this.owner.doubleClickListeners.elementAt(i).dobleClick(-2, this.column);
			}
		}

	}
}
