/*
 * Panel whose focus() opens the search of the DecimalEntryField it was built with; it also keeps
 * its owning TreasuryReportPanel.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class SearchAction extends WatermarkedPanel {
    final TreasuryReportPanel owner;

    final DecimalEntryField action;

    @Override
    public void focus() {
        action.openSearch();
    }

    SearchAction(TreasuryReportPanel owner, DecimalEntryField action) {
        super();
        this.owner = owner;
        this.action = action;
    }
}
