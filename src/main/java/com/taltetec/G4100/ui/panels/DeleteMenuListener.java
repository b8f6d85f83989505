/*
 * Shows a right-click popup on a headered tile with six actions on the owning ShortcutPanel2:
 * delete this tile, delete all tiles, and four layout actions that save or reload the default or
 * the user layout.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DeleteMenuListener extends MouseAdapter {
	
	final HeaderedPanel item;
	final ShortcutPanel2 owner;
	
	DeleteMenuListener(ShortcutPanel2 owner_p, HeaderedPanel item_p) {
		
		super();
		
		this.owner = owner_p;
		this.item = item_p;
		
	}
	
	@Override
	public void mouseClicked(final MouseEvent e_p) {
		if (e_p.getButton() == MouseEvent.BUTTON3) {
			final PopupMenuPanel popupMenuPanel = new PopupMenuPanel();
			// Removes the tile from the view and from the owner's items vector, then refreshes the
			// host.
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("borrar"), e -> {
				owner.removeTile(item);
				owner.items.remove(item);
				owner.host.updateUI();
			}));
			// Clears and refreshes the view first, then empties the items vector.
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("borrarTodo"), e -> {
				owner.clearTiles();
				owner.host.updateUI();
				owner.items.removeAllElements();
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("guardarPorDefecto"), e -> {
				owner.resetLayout();
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("recargarPorDefecto"), e -> {
				owner.loadDefaultLayout();
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("guardarUsuario"), e -> {
				owner.saveLayout();
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("recargarUsuario"), e -> {
				owner.reload();
			}));
			// The menu opens at the click coordinates, placed relative to the tile's header
			// button.
			popupMenuPanel.showAt(item.getHeaderButton(), e_p.getX(), e_p.getY());
		}
	}
	
}
