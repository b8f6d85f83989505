/*
 * On a right-button click, shows a popup at offset 10,10 from the toolbar's searchButton2 with
 * four search modes, each opening a different controller dialog. The labels add key hints built
 * from Messages text and F2 or F3; this class only shows that text and binds no keys.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.app.text.Messages;

class SearchMenuAdapter extends MouseAdapter {
	final MainToolbar owner;

	SearchMenuAdapter(MainToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			PopupMenuPanel menu = new PopupMenuPanel();
			menu.addChild(new ActionMenuItem(null, Messages.get("extendida") + " (F3)", e1 -> owner.controller.showSortDialog()));
			menu.addChild(new ActionMenuItem(null, Messages.get("rapida") + " (F2)", e1 -> owner.controller.chooseFilter()));
			menu.addChild(new ActionMenuItem(null, Messages.get("porGrupos") + " (" + Messages.get("mayuscula") + " F3)",
					e1 -> owner.controller.showFindAllDialog()));
			menu.addChild(new ActionMenuItem(null, Messages.get("inteligente") + " (" + Messages.get("mayuscula") + " F2)",
					e1 -> owner.controller.showFindDialog()));
			menu.showAt(owner.searchButton2, 10, 10);
		}
	}
}
