/*
 * Keyboard handler for a list search panel's text field. Up and Down move and scroll the list
 * selection. Enter, F3 and F8 store a ReferenceValue in the owner's selection and then close the
 * lookup through its callback. Escape closes the lookup without setting a selection, so the owner
 * keeps what it had, which is null if nothing was picked. F12 only flips the filter bar's show-all
 * menu item.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import com.taltetec.G4100.search.ItemLookup;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;

class ListKeyHandler extends KeyAdapter {

	final ListSearchPanel owner;
	final ItemLookup callback;
	/**
	 * When newEnabled is true, F3 is ignored; when deleteEnabled is true, F8 is handled.
	 */
	final boolean newEnabled;
	final boolean deleteEnabled;

	ListKeyHandler(ListSearchPanel owner, ItemLookup callback, boolean newEnabled, boolean deleteEnabled) {
		this.owner = owner;
		this.callback = callback;
		this.newEnabled = newEnabled;
		this.deleteEnabled = deleteEnabled;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			owner.itemList.selectNext();
			owner.itemList.scrollToSelection();
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			owner.itemList.selectPrevious();
			owner.itemList.scrollToSelection();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// If column 1 is a NumericValue, the text comes from column 3 when the row is not
			// three long and column 3 is a TextValue, and from column 2 otherwise. If column 1 is
			// not numeric, the reference is (column 0, 0, column 1). For example, the row [id, 7,
			// code, name] gives (id, 7, name).
			if (owner.itemList.getSelectedRowValues() != null) {
				Vector item = owner.itemList.getSelectedRowValues();
				if (item != null) {
					if (item.elementAt(1) instanceof NumericValue) {
						if ((item.size() != 3) && (item.elementAt(3) instanceof TextValue))
							owner.selection = new ReferenceValue((LongValue) item.elementAt(0),
									(NumericValue) item.elementAt(1), (TextValue) item.elementAt(3));
						else
							owner.selection = new ReferenceValue((LongValue) item.elementAt(0),
									(NumericValue) item.elementAt(1), (TextValue) item.elementAt(2));
					} else
						owner.selection = new ReferenceValue((LongValue) item.elementAt(0), new NumericValue(0L),
								(TextValue) item.elementAt(1));

					callback.close();
				}
			}
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			callback.close();
		} else if ((e.getKeyCode() == KeyEvent.VK_F3) && !newEnabled) {
			// negative ids are passed back to the lookup as special commands
			owner.selection = new ReferenceValue(new LongValue(-3L), null, null);
			callback.close();
		} else if ((e.getKeyCode() == KeyEvent.VK_F8) && deleteEnabled) {
			owner.selection = new ReferenceValue(new LongValue(-1L), null, null);
			callback.close();
		} else if (e.getKeyCode() == KeyEvent.VK_F12) {
			owner.filterPanel.showAllMenu.setSelected(!owner.filterPanel.showAllMenu.isSelected());
		}
	}

}
