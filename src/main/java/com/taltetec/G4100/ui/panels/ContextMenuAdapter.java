/*
 * On a right-click (BUTTON3) shows a popup whose two items call addToRecipient and addToRecipients
 * on the composer given at construction. Other buttons do nothing, and the popup opens at offset
 * 10,10 from the owner's addToButton rather than at the click point.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.app.text.Messages;

class ContextMenuAdapter extends MouseAdapter {
	final EmailComposerPanel owner;
	final EmailComposer source;

	ContextMenuAdapter(EmailComposerPanel owner1, EmailComposer source1) {
		owner = owner1;
		source = source1;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			PopupMenuPanel menu = new PopupMenuPanel();
			EmailComposer source1 = source;
			menu.addChild(new ActionMenuItem(null, Messages.get("agregar"), ev -> source1.addToRecipient()));
			EmailComposer source2 = source;
			menu.addChild(new ActionMenuItem(null, Messages.get("agregarConjunto"), ev -> source2.addToRecipients()));
			menu.showAt(owner.addToButton, 10, 10);
		}
	}
}
