/*
 * Focus listener that calls writeBack on the given ShapePropertiesPanel each time a watched field
 * loses focus, so an edit is applied as soon as the user leaves the field.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.editor2.ShapePropertiesPanel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ApplyFocusAdapter extends FocusAdapter {
    final ShapePropertiesPanel controller;
    final ObjectSettingsPanel owner;

    ApplyFocusAdapter(ObjectSettingsPanel objectSettingsPanel, ShapePropertiesPanel controller) {
        owner = objectSettingsPanel;
        this.controller = controller;
    }

    @Override
    public void focusLost(FocusEvent e) {
        controller.writeBack();
    }
}
