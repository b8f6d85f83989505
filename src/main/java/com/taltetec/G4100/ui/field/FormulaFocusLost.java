/*
 * Commits a FormulaNumberField on focus loss, so its typed formula is evaluated and replaced by
 * the amount.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FormulaFocusLost extends FocusAdapter {
    final FormulaNumberField owner;

    FormulaFocusLost(FormulaNumberField owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.commitValue();
    }
}
