/*
 * When a letter is typed into a SearchPanel's code box, builds the text as it will read after the
 * keystroke and opens the suggestion popup for the list source with an empty criteria vector.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.search.SuggestionPopup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/** Shows inline suggestions as the user types in the code field. */
class SearchTypeAheadListener extends KeyAdapter {
    final SearchPanel owner;

    SearchTypeAheadListener(SearchPanel panel) {
        this.owner = panel;
    }

    @Override
    public void keyTyped(KeyEvent event) {
        char ch = event.getKeyChar();
        // Only ASCII letters trigger suggestions; digits and other characters are left to the box.
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            // keyTyped fires before insertion, so the letter replaces the selection: "ab" with the
            // caret at 2 plus "c" gives "abc", and "ab" fully selected plus "c" gives "c".
            String text = owner.codeField.getText().substring(0,
                    owner.codeField.textField().getSelectionStart())
                    + ch
                    + owner.codeField.getText().substring(
                            owner.codeField.textField().getSelectionEnd());
            SuggestionPopup.showListSuggestions(
                    owner.source.getSource(),
                    new Vector(),
                    new SearchTypeAheadCallback(this),
                    owner.codeField.textField(),
                    text);
        }
    }
}
