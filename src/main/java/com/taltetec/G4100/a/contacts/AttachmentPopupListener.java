/*
 * Shows a one-item popup menu at the click point on the attachment preview; choosing its item,
 * labelled with the "cancelar" message, calls preview.clear(), which hides the preview and drops
 * its content.
 */
package com.taltetec.G4100.a.contacts;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AttachmentPopupListener extends MouseAdapter{
	final AttachmentPreview preview;

	AttachmentPopupListener(AttachmentPreview preview){
		this.preview = preview;
	}
	
	@Override
	public void mouseClicked(MouseEvent e){
		PopupMenuPanel menu = new PopupMenuPanel();
		menu.addChild(new ActionMenuItem(null, Messages.get("cancelar"), (ss) ->{
			preview.clear();
		}));
		menu.showAt(preview.panel, e.getX(), e.getY());
	}
}
