package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Formatea el texto al salir del campo de entrada
 */
class DataFocusAdapter extends FocusAdapter {
    final DataTextField owner;

    DataFocusAdapter(DataTextField owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Formatting runs on every loss of focus, even when the text has not changed.
        owner.updateText();
    }
}
