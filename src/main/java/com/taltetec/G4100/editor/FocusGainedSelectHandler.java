package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Selects the whole quantity input, whichever component this listener is attached to.
 */
class FocusGainedSelectHandler extends FocusAdapter {
    final SalesLineEditor owner;

    FocusGainedSelectHandler(SalesLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
        owner.form.quantityField.getInput().selectAll();
    }


}
