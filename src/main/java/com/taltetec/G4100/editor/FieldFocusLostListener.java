/*
 * When an article is selected, asks a LineItemsController to load finishes on focus loss; with no
 * article, nothing happens.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FieldFocusLostListener extends FocusAdapter {

    final LineItemsController owner;

    FieldFocusLostListener(LineItemsController owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        if (owner.selectedArticle != null) {
            owner.loadFinishes();
        }
    }
}
