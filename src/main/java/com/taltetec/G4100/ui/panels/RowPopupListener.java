package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.tiles.ImageTile;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.field.TranslatableTextField;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Right-click menu for a menu item tile of the shortcut desktop: edit its shortcut letters (the
 * tile's file name), delete it or every tile, and save or reload the default or user layout.
 */
class RowPopupListener extends MouseAdapter {
	final ShortcutPanel2 owner;
	final ImageTile tile;
	final ImageButton button;

	RowPopupListener(ShortcutPanel2 owner, ImageTile tile, ImageButton button) {
		this.owner = owner;
		this.tile = tile;
		this.button = button;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		if (event.getButton() != MouseEvent.BUTTON3)
			return;
		PopupMenuPanel menu = new PopupMenuPanel();
		menu.addChild(new ActionMenuItem(null, Messages.get("accesoDirecto"), e -> {
			TranslatableTextField letters = new TranslatableTextField(5);
			letters.setValue2(new TextValue(tile.fileName));
			// Only an accepted dialog (0) changes the letters.
			if (Dialogs.confirmMessageIn(letters.getInput(), Messages.get("accesoDirecto")) == 0)
				tile.fileName = letters.getValue2().asText();
		}));
		menu.addChild(new ActionMenuItem(null, Messages.get("borrar"), e -> {
			owner.removeTile(button);
			owner.items.remove(button);
			owner.host.updateUI();
		}));
		menu.addChild(new ActionMenuItem(null, Messages.get("borrarTodo"), e -> {
			owner.clearTiles();
			owner.host.updateUI();
			owner.items.removeAllElements();
		}));
		menu.addChild(new ActionMenuItem(null, Messages.get("guardarPorDefecto"), e -> owner.resetLayout()));
		menu.addChild(new ActionMenuItem(null, Messages.get("recargarPorDefecto"), e -> owner.loadDefaultLayout()));
		menu.addChild(new ActionMenuItem(null, Messages.get("guardarUsuario"), e -> owner.saveLayout()));
		menu.addChild(new ActionMenuItem(null, Messages.get("recargarUsuario"), e -> owner.reload()));
		menu.showAt(button, event.getX(), event.getY());
	}
}
