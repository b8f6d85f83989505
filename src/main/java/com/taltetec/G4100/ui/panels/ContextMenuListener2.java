/*
 * Mouse listener that, on a right-button (BUTTON3) click, asks the toolbar's ListEditor to refresh
 * its view; LineToolbar puts it on its sort button.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContextMenuListener2 extends MouseAdapter {
	final LineToolbar toolbar;
	ContextMenuListener2(LineToolbar toolbar) {
		this.toolbar = toolbar;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) toolbar.controller3.refreshView();
	}
}
