package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Selects the whole quantity input, whichever component this listener is attached to.
 */
class FocusGainedSelectHandler2 extends FocusAdapter {
    final SalesLineEditor3 owner;

    FocusGainedSelectHandler2(SalesLineEditor3 owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
        this.owner.form.quantityField.getInput().selectAll();
    }


}
