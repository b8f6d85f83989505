package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.EditableCell;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class CellResetAction extends WatermarkedPanel {
    final ContextMenu owner;
    final EditableCell gateway;

    CellResetAction(ContextMenu owner, EditableCell gateway) {
        this.owner = owner;
        this.gateway = gateway;
    }

    @Override
    public void focus() {
        // A focus request on this panel resets the wrapped cell rather than moving focus.
        gateway.reset();
    }
}
