/*
 * Resets the view's first action whenever focus arrives while the view's mode is 0.
 */
package com.taltetec.G4100.views;


import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainHandler extends FocusAdapter {
    final ContextMenu view;

    FocusGainHandler(ContextMenu view) {
        this.view = view;

    }

    @Override
    public void focusGained(FocusEvent e) {
        if (view.mode == 0)
            view.actions.firstElement().reset();
    }
}
