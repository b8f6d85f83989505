package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

//--------------------------------------------------------------------------------------------------
class RefreshAction extends WatermarkedPanel {

    RefreshAction(SortableTable owner, CodeSearchPanel refresher) {
        this.owner = owner;
        this.refresher = refresher;
    }
    final SortableTable owner;
    final CodeSearchPanel refresher;

    //----------------------------------------------------------------------------------------------
    @Override
    public void focus() {
        // Taking focus passes it to the search panel; nothing on the owner table is touched here.
        refresher.focus();
    }

}
