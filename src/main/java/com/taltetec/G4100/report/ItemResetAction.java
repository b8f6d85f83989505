/*
 * Calling focus() on this WatermarkedPanel resets the CodeSearchPanel held in panelFuente and does
 * not call the superclass focus().
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class ItemResetAction extends WatermarkedPanel {

    final CodeSearchPanel panelFuente;

    ItemResetAction(CodeSearchPanel ip_modi) {
        panelFuente = ip_modi;
    }

    @Override
    public void focus() {
        panelFuente.reset();
    }
}
