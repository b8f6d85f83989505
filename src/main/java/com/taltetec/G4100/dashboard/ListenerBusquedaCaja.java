package com.taltetec.G4100.dashboard;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import com.taltetec.G4100.ui.panels.TextFieldPanel;

/**
 * Enter in the search box of the help browser's pages: searches for its text, which stays in the
 * box of the results page.
 */
class ListenerBusquedaCaja extends KeyAdapter {
	final HelpBrowser browser;
	final TextFieldPanel field;

	ListenerBusquedaCaja(HelpBrowser browser, TextFieldPanel field) {
		this.browser = browser;
		this.field = field;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			browser.search(field.getText5());
	}
}
