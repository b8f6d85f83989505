/*
 * Builds a fresh popup menu on each right-click on the shortcut desktop and shows it at the click
 * point. One item empties every tile, and the other four call the owner's resetLayout,
 * loadDefaultLayout, saveLayout and reload.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Right-click menu on the empty area of the shortcut desktop: delete every tile, and save or
 * reload the default or user layout.
 */
class EmptyAreaMenuListener extends MouseAdapter {
	final ShortcutPanel2 owner;
	final JComponent host;

	EmptyAreaMenuListener(ShortcutPanel2 owner, JComponent host) {
		this.owner = owner;
		this.host = host;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Only the right button (BUTTON3) opens the menu. Any other button does nothing here.
		if (event.getButton() != MouseEvent.BUTTON3)
			return;
		PopupMenuPanel menu = new PopupMenuPanel();
		menu.addChild(new ActionMenuItem(null, Messages.get("borrarTodo"), e -> {
			owner.clearTiles();
			// Both the tiles and owner.items are emptied before host.updateUI redraws the desktop.
			owner.items.removeAllElements();
			host.updateUI();
		}));
		menu.addChild(new ActionMenuItem(null, Messages.get("guardarPorDefecto"), e -> owner.resetLayout()));
		menu.addChild(new ActionMenuItem(null, Messages.get("recargarPorDefecto"), e -> owner.loadDefaultLayout()));
		menu.addChild(new ActionMenuItem(null, Messages.get("guardarUsuario"), e -> owner.saveLayout()));
		menu.addChild(new ActionMenuItem(null, Messages.get("recargarUsuario"), e -> owner.reload()));
		// The event's x and y are relative to the clicked component and go unchanged to showAt
		// with owner.
		menu.showAt(owner, event.getX(), event.getY());
	}
}
