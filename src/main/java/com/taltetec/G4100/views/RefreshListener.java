/*
 * Any selection, including null, makes the menu open its export format choice; the selected value
 * is never read.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.datetime.LongValue;

class RefreshListener extends ActionHandler {
    final ActionMenu outer;

    RefreshListener(ActionMenu menu) {
        super();
        outer = menu;
    }

    @Override
    public void onSelect(LongValue data) {
        outer.chooseExportFormat();
    }
}
