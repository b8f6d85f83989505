/*
 * Gives the toggle button of a ToggleButtonPanel a hover look taken from the owner's palette, and
 * on exit restores it according to whether the button is selected.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ButtonHoverListener extends MouseAdapter {
    final ToggleButtonPanel owner;

    ButtonHoverListener(ToggleButtonPanel owner) { this.owner = owner; }

    @Override public void mouseEntered(MouseEvent e) {
        owner.toggleButton().setBackground(owner.palette.highlight);
        owner.toggleButton().setForeground(owner.palette.selection);
    }
    @Override public void mouseExited(MouseEvent e) {
        // A selected toggle keeps its own text colour after the pointer leaves, instead of the
        // plain foreground.
        if (owner.toggleButton().isSelected()) {
            owner.toggleButton().setForeground(owner.palette.selectedForeground);
        } else {
            owner.toggleButton().setForeground(owner.palette.foreground);
        }
        owner.toggleButton().setBackground(owner.palette.background);
    }
}
