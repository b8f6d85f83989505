/*
 * Panel whose focus request is passed straight to the wrapped result grid.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class GridFocusRunner extends WatermarkedPanel {
    final ResultGridPanel grid;
    final AccionesPanel owner;

    GridFocusRunner(AccionesPanel owner, ResultGridPanel grid) {
        this.owner = owner;
        this.grid = grid;
    }

    @Override
    public void focus() {
        grid.focus();
    }
}
