package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

//--------------------------------------------------------------------------------------------------
class DeferredAction extends WatermarkedPanel {

    DeferredAction(TablePanel owner, RadioButtonField command) {
        this.owner = owner;
        this.command = command;
    }
    final TablePanel owner;
    final RadioButtonField command;
    
    //----------------------------------------------------------------------------------------------
    @Override
    public void run() {
        // This matches CallbackAction, but for a TablePanel owner: running fires the wrapped
        // command.
        command.fire();
    }

}
