/*
 * When a letter is typed into a RecordSearchPanel's search box, builds the text as it will read
 * after the keystroke and shows suggestions for the target table.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.search.SuggestionPopup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/** Shows inline suggestions as the user types in the search box. */
class TypeAheadKeyListener extends KeyAdapter {
    final RecordSearchPanel owner;

    TypeAheadKeyListener(RecordSearchPanel panel) {
        this.owner = panel;
    }

    @Override
    public void keyTyped(KeyEvent event) {
        char ch = event.getKeyChar();
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            String text = owner.searchBox.getText().substring(0, owner.searchBox.textField().getSelectionStart()) + ch + owner.searchBox.getText().substring(owner.searchBox.textField().getSelectionEnd());
            // A fresh vector holding the panel's criteria plus the supplier's extras, so the
            // panel's own criteria vector is left unchanged; a null supplier result adds nothing.
            Vector criteria = new Vector<>(owner.criteria);
            Vector extra = (Vector) owner.criteriaSupplier.get();
            if (extra != null) criteria.addAll(extra);
            SuggestionPopup.showListSuggestions(owner.target, criteria, new TypeAheadCallback(this), owner.searchBox.textField(), text);
        }
    }
}
