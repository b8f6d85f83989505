package com.taltetec.G4100.dashboard;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import com.taltetec.G4100.ui.panels.TextFieldPanel;

/**
 * Enter in the help browser's toolbar search field: searches for its text and empties the field,
 * as the search button beside it does.
 */
class ListenerBusqueda extends KeyAdapter {
	final HelpBrowser browser;
	final TextFieldPanel field;

	ListenerBusqueda(HelpBrowser browser, TextFieldPanel field) {
		this.browser = browser;
		this.field = field;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			String text = field.getText5();
			field.setText7("");
			browser.search(text);
		}
	}
}
