/*
 * A panel that, when asked to take focus, runs the wrapped combo field's trigger instead of the
 * superclass focus; it also keeps its owning purchases panel.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Panel whose focus() just fires the wrapped combo's trigger.
 */
class ActionWrapper extends WatermarkedPanel {
    final ComboField action;
    final SupplierPurchasesPanel owner;

    ActionWrapper(SupplierPurchasesPanel owner, ComboField action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void focus() {
        action.trigger();
    }
}
