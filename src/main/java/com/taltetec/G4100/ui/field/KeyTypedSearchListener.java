package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.search.SuggestionPopup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Reacts to typed characters (letters) and triggers an in-field autocomplete list of suggestions based on
 * what the user has typed so far.
 */
class KeyTypedSearchListener extends KeyAdapter {
	final CodeSearchPanel owner;

	KeyTypedSearchListener(CodeSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// keyTyped fires before the character is inserted, so the future text is built by hand.
		// For example, "ABC" with "B" selected and 'x' typed gives "AxC". Only ASCII letters open
		// the list; digits, accented letters and control keys do not.
		char ch = e.getKeyChar();

		// Show the list only on a sequence of letters
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			// The text as it will be once the typed char replaces the selection
			String searchT = owner.searchField.getText().substring(0, owner.searchField.getField().getSelectionStart()) +
					ch + 
					owner.searchField.getText().substring(owner.searchField.getField().getSelectionEnd());

			// Clone
			Vector filters = new Vector(owner.filterItems); 
			// Add the extra restrictions, if any
			Vector restrictions = (Vector) owner.extraFilters.getValue();
			// extraFilters may hold null. The restrictions go into a new Vector, so
			// owner.filterItems is never extended.
			if (restrictions != null)
				filters.addAll(restrictions);

			// Every qualifying keystroke creates a new SearchResultHandler.
			SuggestionPopup.showListSuggestions(
					owner.source, 
					filters, 
					new SearchResultHandler(this), 
					owner.searchField.getField(),
					searchT);
		}
	}
}
