/*
 * Opens a suggestion popup over the table that owns an EditableCell's column when a letter is
 * typed. The search text is what the field will read after the keystroke, and SelectionCallback
 * handles the chosen entry.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.search.SuggestionPopup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class LetterKeyListener extends KeyAdapter {
    final FilterCondition component;
    final EditableCell owner;

    LetterKeyListener(EditableCell owner, FilterCondition component) {
        this.owner = owner;
        this.component = component;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            // The selection is replaced by the letter; for example, text 12 with 2 selected and x
            // typed gives 1x.
            String t = owner.getInput().getText5().substring(0, owner.getInput().textField().getSelectionStart()) + c +
                    owner.getInput().getText5().substring(owner.getInput().textField().getSelectionEnd());
            SuggestionPopup.showListSuggestions(component.column.getOwner(), new Vector(), new SelectionCallback(this), owner.getInput().textField(), t);
        }
    }
}
