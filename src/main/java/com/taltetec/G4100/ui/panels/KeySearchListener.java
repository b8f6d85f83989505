package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.core.tiles.ImageTile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keyboard use of the shortcut picker: the letters typed are matched against the tiles' shortcut
 * letters (their file names), and the tile whose letters are typed in full is used. Backspace
 * takes back the last letter; letters no tile starts with start the search again.
 */
class KeySearchListener extends KeyAdapter {
	final ShortcutPanel2 owner;

	KeySearchListener(ShortcutPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void keyTyped(KeyEvent event) {
		char c = event.getKeyChar();
		if (c == KeyEvent.VK_BACK_SPACE) {
			if (owner.text.length() > 0)
				owner.text = owner.text.substring(0, owner.text.length() - 1);
			return;
		}
		if (!Character.isLetterOrDigit(c))
			return;
		owner.text += Character.toUpperCase(c);
		boolean prefix = false;
		for (ComponentPanel item : (java.util.Vector<ComponentPanel>) owner.items) {
			if (!(item.tag instanceof ImageTile) || ((ImageTile) item.tag).fileName == null)
				continue;
			String letters = ((ImageTile) item.tag).fileName.toUpperCase();
			if (letters.length() == 0)
				continue;
			if (letters.equals(owner.text) && item instanceof ImageButton) {
				owner.text = "";
				((ImageButton) item).getButton().doClick();
				return;
			}
			if (letters.startsWith(owner.text))
				prefix = true;
		}
		if (!prefix)
			owner.text = "";
	}
}
