/*
 * Key listener given to the filter panel that turns Shift+F2, Shift+F3 and plain F2 into selection
 * indexes -4, -5 and -2. After the window closes, findFicha maps these to other search dialogs.
 */
package com.taltetec.G4100.search;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FunctionKeyAdapter extends KeyAdapter {
	final RecordSearchDialog owner;

	FunctionKeyAdapter(RecordSearchDialog owner) {
		this.owner=owner;
	}

	@Override
    public void keyReleased(KeyEvent e) {
		// Negative indexes make the dialog reopen the search in another mode
		if (e.isShiftDown() && e.getKeyCode()==KeyEvent.VK_F2) {
			// Shift is tested before plain F2, so Shift+F2 yields -4 rather than -2.
			owner.dialog.selectionBar.setSelectedIndex(-4);
			com.taltetec.G4100.report.MenuActions.closeWindow(owner.dialog);
		} else if (e.isShiftDown() && e.getKeyCode()==KeyEvent.VK_F3) {
			owner.dialog.selectionBar.setSelectedIndex(-5);
			com.taltetec.G4100.report.MenuActions.closeWindow(owner.dialog);
		} else if (e.getKeyCode()==KeyEvent.VK_F2) {
			owner.dialog.selectionBar.setSelectedIndex(-2);
			com.taltetec.G4100.report.MenuActions.closeWindow(owner.dialog);
		}
	}
}
