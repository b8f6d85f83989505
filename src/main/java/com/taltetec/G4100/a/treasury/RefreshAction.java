/*
 * Panel whose focus() opens the search of the CodeSearchPanel it was built with; it also keeps its
 * owning TreasuryReportPanel.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class RefreshAction extends WatermarkedPanel {
    final TreasuryReportPanel owner;

    final CodeSearchPanel action;

    @Override
    public void focus() {
        action.openSearch();
    }

    RefreshAction(TreasuryReportPanel owner, CodeSearchPanel action) {
        super();
        this.owner = owner;
        this.action = action;
    }
}
