/*
 * Focus listener that calls storeValues(false) on the given FontPanelController each time a
 * watched field loses focus, so an edit is stored as soon as the user leaves the field.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.layout.editor.FontPanelController;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SelectionFocusAdapter extends FocusAdapter {
    final FontPanelController target;
    final ElementEditorPanel owner;
    SelectionFocusAdapter(ElementEditorPanel owner, FontPanelController target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void focusLost(FocusEvent e) {
        target.storeValues(false);
    }
}
