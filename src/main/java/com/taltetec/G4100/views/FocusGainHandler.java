package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.BaseField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainHandler extends FocusAdapter {
    final ContextMenu view;

    FocusGainHandler(ContextMenu view) {
        this.view = view;

    }

    @Override
    public void focusGained(FocusEvent e) {
        // Only in mode 0 does gaining focus reset the first action field.
        if (view.mode == 0)
            ((BaseField) view.actions.firstElement()).reset();
    }
}
