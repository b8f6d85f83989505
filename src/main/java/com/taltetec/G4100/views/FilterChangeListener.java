package com.taltetec.G4100.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Tells a record view that its filter panel changed: a filter control lost focus (instant
 * filtering) or the quick filter was toggled.
 */
class FilterChangeListener extends FocusAdapter implements ActionListener {

    final ContextMenu owner;

    FilterChangeListener(ContextMenu owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.filterChanged();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.filterChanged();
    }
}
