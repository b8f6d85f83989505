/*
 * Swing action that ignores its event and calls doClick on the wrapped image button's inner
 * button, so every action listener registered there runs as if it were pressed.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.ImageButton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShortcutClickAction extends AbstractAction {
    final ContextMenu owner;
    final ImageButton button;

    ShortcutClickAction(ContextMenu owner, ImageButton button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        button.getButton().doClick();
    }
}
