/*
 * When the check box gains focus, scrolls its parent so the box's bounds, which are in the
 * parent's coordinates, are visible; the parent must be a JComponent.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

class CheckBoxFocusListener extends FocusAdapter {
    final CheckBoxPanel owner;

    CheckBoxFocusListener(CheckBoxPanel owner) {
        this.owner = owner;
    }

    @Override public void focusGained(FocusEvent e) {
        ((JComponent) owner.getCheckBox().getParent()).scrollRectToVisible(owner.getCheckBox().getBounds());
    }
}
