/*
 * Opens the owner's line table popup menu when the third mouse button is clicked; clicks with any
 * other button are ignored.
 */
package com.taltetec.G4100.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LineTableClickListener extends MouseAdapter {

	final PurchaseLineEditor owner;

	LineTableClickListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void mouseClicked(final MouseEvent me) {
		if (me.getButton() == MouseEvent.BUTTON3) {
			owner.lineTable.showPopupMenu();
		}
	}

}
