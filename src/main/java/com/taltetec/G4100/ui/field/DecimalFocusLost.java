/*
 * Commits a DecimalEntryField when it loses focus, so its typed formula is evaluated and written
 * back as the amount.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DecimalFocusLost extends FocusAdapter {
    final DecimalEntryField owner;

    DecimalFocusLost(DecimalEntryField owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.commitValue();
    }
}
