package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.core.tiles.ImageTile;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * Takes what is dropped on the shortcut desktop: a menu item dragged from the menus becomes a new
 * tile, and a tile dragged inside the desktop moves, each to the free cell nearest the drop point.
 */
class DropHandler extends PointHandler {
	final ShortcutPanel2 owner;
	final JComponent host;

	DropHandler(ShortcutPanel2 owner, JComponent host) {
		this.owner = owner;
		this.host = host;
	}

	@Override
	public void handle(Object value, Point point) {
		if (value instanceof ImageTile) {
			owner.dropTile((ImageTile) value, point);
			host.updateUI();
		}
	}
}
