/*
 * A watermarked panel bound to one date field; its focus call resets that field instead of running
 * the inherited focus behaviour.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class CommitAction extends WatermarkedPanel {
    final ActionMenu outer;
    final CampoFecha action;

    CommitAction(ActionMenu menu, CampoFecha dateField) {
        super();
        outer = menu;
        action = dateField;
    }

    @Override
    public void focus() {
        action.reset();
    }
}
